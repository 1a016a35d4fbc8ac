/*
 * Pairs an image name with an int start value, both given at construction and changeable through
 * setters; since no no-arg constructor is declared, every new call must supply both.
 */
package app.meltatix.madras.hozebook.models;

public class ImageLoaderModel {
    String imageName;
    int start;

    public ImageLoaderModel(String imageName, int start) {
        this.imageName = imageName;
        this.start = start;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
