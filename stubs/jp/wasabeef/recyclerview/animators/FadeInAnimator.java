// Stand-in for recyclerview-animators' FadeInAnimator (no version works with support
// RecyclerView 28): hands on to the support library's DefaultItemAnimator, which fades rows in.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {

    public FadeInAnimator() {
        super();
    }
}
