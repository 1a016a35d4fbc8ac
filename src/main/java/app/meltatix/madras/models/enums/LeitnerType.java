/*
 * Four fixed constants naming the kinds of entries a Leitner item can be.
 */
package app.meltatix.madras.models.enums;

public enum LeitnerType {
    WORD,
    HIGHLIGHT,
    TEST,
    DESCRIPTIVE
}
