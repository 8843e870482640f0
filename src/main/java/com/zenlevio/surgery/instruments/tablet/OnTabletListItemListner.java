/*
 * Callbacks the tablet list fragment takes from its tag and card adapters: the touched item and,
 * for instruments, its list position.
 */
package com.zenlevio.surgery.instruments.tablet;

import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

public interface OnTabletListItemListner {

    void onTagTouch(BaseItem item);
    void onInsrumentClick(Instrument instrument, int position);
    void onShowIAP(Instrument instrument, int position);
}
