/*
 * Maps layout resource ids to the generated binding classes for this module and passes lookups for
 * other modules on to the base adapters mapper. A layout id is first turned into a small local
 * number through INTERNAL_LAYOUT_ID_LOOKUP, and then the view's tag picks the binding class. Two
 * inner tables map tag strings back to layout ids and BR property ids back to names. Only
 * activity_limit_login has a binding here.
 */
package app.meltatix.madras;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.meltatix.madras.databinding.ActivityLimitLoginBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLIMITLOGIN = 1;

  /**
   * Keys are R.layout ids and values are local numbers starting at 1, because SparseIntArray.get
   * returns 0 for a missing key.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(app.meltatix.madras.R.layout.activity_limit_login, LAYOUT_ACTIVITYLIMITLOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout gives 0, which skips the block and returns null so that another mapper can
    // handle it.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the layout name and configuration index, for example
      // "layout/activity_limit_login_0", and it must match exactly.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLIMITLOGIN: {
          if ("layout/activity_limit_login_0".equals(tag)) {
            return new ActivityLimitLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_limit_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty or null array has no root view whose tag could be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No known layout binds to several root views, so every id ends up returning null here.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Turns a tag string back into an R.layout id, and gives 0 for an unknown or null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives the name of a BR id, for example 2 gives "phoneName2", or null if the id is not in the
    // table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets layouts from the library's base adapters be bound through their own mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holding the tables in a nested class loads them only when they are first used, as with any
   * static nested class.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "phoneName1");
      sKeys.put(2, "phoneName2");
      sKeys.put(3, "phoneName3");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_limit_login_0", app.meltatix.madras.R.layout.activity_limit_login);
    }
  }
}
