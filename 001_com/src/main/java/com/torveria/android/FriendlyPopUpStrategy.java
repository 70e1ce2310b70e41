package com.torveria.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * <p>This strategy shows a PopUp to the user, informing a new version is available, but let the user decide when to install it.
 * In this case there is a customizable pop up that allows the user to click in <i>not now</i> or <i>update</i>.
 * If the user decides to update, the install intent is started.</p>
 *
 * <p>You can customize the pop up message, the <i>not now</i> button label, the <i>update</i> button label, and the <i>reminder</i> time in seconds.
 * After the user clicks <i>not now</i>, the pop up will be shown again once the reminder time has passed.</p>
 *
 * <p>To get an instance of this strategy: {@link Strategy#createStrategy(StrategyEnum, Context)}</p>
 */
public final class FriendlyPopUpStrategy extends Strategy {
    private int lastPopUp;
    private String hash;
    private String popUpMessage;
    private String notNowButton;
    private String updateButton;
    private Integer reminderTimeInSeconds;
    private AlertDialog alertDialog;

    FriendlyPopUpStrategy() {
        this.lastPopUp = 0;
    }

    /**
     * Message of the pop up
     *
     * @return message of the pop up
     */
    public String getPopUpMessage() {
        return this.popUpMessage;
    }

    /**
     * Set the pop up message when a new version is available
     *
     * @param popUpMessage message of the pop up
     */
    public void setPopUpMessage(String popUpMessage) {
        this.popUpMessage = popUpMessage;
    }

    /**
     * Button label for <i>NOT NOW</i>
     *
     * @return button NOT NOW
     */
    public String getNotNowButton() {
        return this.notNowButton;
    }

    /**
     * Button label for <i>NOT NOW</i>
     *
     * @param notNowButton button NOT NOW
     */
    public void setNotNowButton(String notNowButton) {
        this.notNowButton = notNowButton;
    }

    /**
     * Button label for <i>UPDATE</i>
     *
     * @return button UPDATE
     */
    public String getUpdateButton() {
        return this.updateButton;
    }

    /**
     * Button label for <i>UPDATE</i>
     *
     * @param updateButton button UPDATE
     */
    public void setUpdateButton(String updateButton) {
        this.updateButton = updateButton;
    }

    /**
     * Number of seconds after a <i>not now</i> click before the pop up is shown again.
     *
     * @return reminder time in seconds
     */
    public Integer getReminderTimeInSeconds() {
        return this.reminderTimeInSeconds;
    }

    /**
     * Number of seconds after a <i>not now</i> click before the pop up is shown again.
     *
     * @param reminderTimeInSeconds reminder time in seconds
     */
    public void setReminderTimeInSeconds(Integer reminderTimeInSeconds) {
        this.reminderTimeInSeconds = reminderTimeInSeconds;
    }

    @Override
    public String getHash() {
        return this.hash;
    }

    @Override
    void setHash(String hash) {
        if (this.lastPopUp == 0) {
            this.hash = hash;
        }
    }

    @Override
    void notifyUser(final Intent intent, final Context context, int icon, String pushLinkHash) {
        this.unNotifyUser(context);
        this.hash = pushLinkHash;
        this.lastPopUp = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(this.popUpMessage);
        builder.setPositiveButton(this.notNowButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lastPopUp = getCurrentTimeInSeconds();
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton(this.updateButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(intent);
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.setTitle(super.appName);
        this.alertDialog.setIcon(icon);
        this.alertDialog.show();
    }

    @Override
    void unNotifyUser(Context context) {
        if (this.alertDialog != null) {
            this.hash = null;
            this.alertDialog.dismiss();
        }
    }

    @Override
    boolean remind() {
        if (this.lastPopUp != 0 && getCurrentTimeInSeconds() - this.lastPopUp > reminderTimeInSeconds) {
            this.lastPopUp = getCurrentTimeInSeconds();
            return true;
        }
        return false;
    }

    private int getCurrentTimeInSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
