/*
 * Static helper applied to a BottomNavigationView after the view is created.
 */
package com.calvonor.customer.views;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationHelper {

    /**
     * Shows every item with its label and without the shifting animation, whatever the item count.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // Labelled mode keeps the labels on unselected items too. Disabling horizontal translation
        // stops items from shifting sideways when one is selected.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
