/*
 * Turns edits in an EditText into an RxJava stream of strings by bridging a TextWatcher callback
 * to a PublishSubject that is returned as an Observable.
 */
package jalrevik.com.cabtracker.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public final class SearchObservable {
    // Emits the field's current text on every change.
    public static final Observable<String> observeSearch(EditText searchView) {
        // A PublishSubject replays nothing, so a subscriber only receives edits made after it
        // subscribes, never the text already in the field.
        final PublishSubject<String> subject = PublishSubject.create();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                subject.onNext(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return subject;
    }
}
