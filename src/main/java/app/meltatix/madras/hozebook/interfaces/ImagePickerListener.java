package app.meltatix.madras.hozebook.interfaces;

/**
 * Two no-argument callbacks for reacting to a gallery or camera choice.
 */
public interface ImagePickerListener {

    void galleryOnClick();

    void cameraOnClick();
}
