package com.zenlevio.surgery.instruments;

import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

/**
 * Receives taps on list items: instruments with their category type, other items via
 * onClickExplorer.
 */
public interface OnListItemListner  {
    void onInstrumentClick(Instrument item, int category_type);
    void onClickExplorer(BaseItem baseItem);
}
