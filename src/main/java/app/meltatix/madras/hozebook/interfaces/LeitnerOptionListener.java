/*
 * Callbacks for actions on a single Leitner item. Every method receives the Leitner it concerns,
 * so implementers need not track which item is selected.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.models.Leitner;

public interface LeitnerOptionListener {
    void onClickConfirmRemove(Leitner leitner);

    void onClickAddOrEditTag(Leitner leitner);

    void onClickReset(Leitner leitner);

    void onClickOption(Leitner leitner);

    void onClickRemoveFromLeitner(Leitner leitner);
}
