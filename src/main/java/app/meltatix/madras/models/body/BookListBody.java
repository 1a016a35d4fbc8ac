package app.meltatix.madras.models.body;

/**
 * Request body type of Api's Retrofit call; no caller builds one.
 */
public class BookListBody {
}
