/*
 * Wraps a list of Paragraf; getList returns the stored reference, which is null until setList is
 * called.
 */
package app.meltatix.madras.rederbook.models;

import app.meltatix.madras.buybook.Paragraf;

import java.util.List;

public class bookObject {
    private List<Paragraf> list;

    public List<Paragraf> getList() {
        return list;
    }

    public void setList(List<Paragraf> list) {
        this.list = list;
    }
}
