/*
 * Feeds smoothed compass headings from the table screen's compass helper into the table plan. The
 * plan image always turns with the heading, and the current table-buttons tab turns as well in fab
 * state 3. Accuracy changes refresh the status text.
 */
package app.ui;

import android.view.View;

import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.CompassAssistant;

public final class CompassListener implements CompassAssistant.CompassAssistantListener {
        public final TischeFragment fragment;

        public CompassListener(TischeFragment fragment) { this.fragment = fragment; }

        @Override
        public void onCompassStarted() { }

        @Override
        public void onCompassStopped() { }

        @Override
        public void onNewDegreesToNorth(float degreesToNorth) { }

        /**
         * The plan image is turned 45 degrees less than the heading, so 90 becomes 45, while the
         * tab's rotation detector gets the raw heading.
         */
        @Override
        public void onNewSmoothedDegreesToNorth(float degreesToNorth) {
            OrderListView currentTab = ((Tische)fragment.activity).currentTabFragment;
            if(currentTab != null && fragment.fabState == 3) {
                if (currentTab instanceof TableButtonsFragment) {
                    ((TableButtonsFragment) currentTab).rotationDetector.setRotation(degreesToNorth);
                }
            }
            View planImage = fragment.planImage;
            if(planImage != null) {
                planImage.setRotation(degreesToNorth - 45);
            }
        }

        @Override
        public void onAccuracyChanged(int currentAccuracy) {
            // Skipped while statusText is null.
            if(fragment.statusText != null) {
                fragment.updateStatusText(currentAccuracy);
            }
        }
    }
