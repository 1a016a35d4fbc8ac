package app.meltatix.madras.hozebook.models;

/**
 * Where a book that needs an update sits in My Books: the row (level) and the book inside it.
 */
public class ChangeUpdateNeedModel {
    /**
     * Both are set once in the constructor and have no setters, so a changed position needs a new
     * instance.
     */
    private int position1;
    private int position2;

    public ChangeUpdateNeedModel(int position1, int position2) {
        this.position1 = position1;
        this.position2 = position2;
    }

    public int getPosition1() {
        return position1;
    }

    public int getPosition2() {
        return position2;
    }
}
