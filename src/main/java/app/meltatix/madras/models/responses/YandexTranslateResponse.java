package app.meltatix.madras.models.responses;

/**
 * Response type of Api's Retrofit call; no caller reads one.
 */
public class YandexTranslateResponse {
}
