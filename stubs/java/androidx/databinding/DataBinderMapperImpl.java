// Stand-in for the class the data binding compiler generates in androidx.databinding for the app
// (not served here): the merged mapper DataBindingUtil asks, holding the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.meltatix.madras.DataBinderMapperImpl());
    }
}
