package com.zenlevio.surgery.instruments;

import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

/**
 * Receives taps on list items: instruments with their position in the list, other items via
 * onClickExplorer.
 */
public interface OnListItemListner  {
    void onInstrumentClick(Instrument item, int position);
    void onClickExplorer(BaseItem baseItem);
}
