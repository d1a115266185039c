package com.brisavik.sodexocard.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the activity's selected card in step with the spinner; the position indexes straight into
 * cards, so the list must match the adapter's order.
 */
class BrisavikWidgetConfigureActivity$2 implements AdapterView.OnItemSelectedListener {
    final BrisavikWidgetConfigureActivity this$0;

    BrisavikWidgetConfigureActivity$2(BrisavikWidgetConfigureActivity sodexowidgetconfigureactivity) {
        super();
        this.this$0 = sodexowidgetconfigureactivity;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
        this.this$0.selected = this.this$0.cards.get(position);
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
