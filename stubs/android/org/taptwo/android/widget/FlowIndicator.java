/* Part of the ViewFlow stand-in (the banner pager library can't be had here): what ViewFlow tells its indicator. */
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
    void setViewFlow(ViewFlow view);

    void onSwitched(View view, int position);
}
