/*
 * Polls the database in the background until it yields a target id. On the result side it stores
 * that target in the OrderFragment, shows its name, resets one preference, logs the user out and
 * recreates the activity. Variant 0 takes a table id as its parameter and uses
 * setGeraetTableByCloud1. Any other variant uses setGeraetTableByCloud2 and resets pref_systemType
 * instead of pref_Retail_default_Table. Both paths share the same poll timing and the same update
 * of the owner's fields.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import app.log.AppLog;
import app.logout.UserSession;
import app.task.BackgroundTask;

public final class TargetUpdateTask extends BackgroundTask {
		public final int variant;
		public final OrderFragment owner;

		public TargetUpdateTask(OrderFragment fragment, int variant) {
			super();
			this.variant = variant;
			this.owner = fragment;
		}

		@Override
		public Long doInBackground(Object param) {
			long defaultRetailCloudTable;
			Long zielId = null;
			long now;
			long then;
			int cnt;
			switch (variant) {
				case 0:
					// The parameter must be a non-null Long; unboxing throws otherwise.
					defaultRetailCloudTable = (long) (Long) param;
					now = System.currentTimeMillis();
					// Polling stops two minutes (120000 ms) after the start. Each miss waits 1 s
					// before the deadline check, so the task can return up to about a second plus
					// one query after it.
					then = now + 1000L * 60 * 2;
					cnt = 0;
					while (true) {
						zielId = this.owner.db.setGeraetTableByCloud1(defaultRetailCloudTable);
						AppLog.info("BestellungFragment", "ZielUpdateTask, defaultRetailCloudTable: " + defaultRetailCloudTable + ", zielId: " + zielId + ", cnt: " + cnt++);
						// Example: results null, then 0, then 42 give two 1 s waits, then a 3 s
						// wait and a return of 42. If no hit comes in time, the last value, null
						// or 0, is returned.
						if (zielId != null && zielId != 0) {
							try {
								// After a hit the task still waits 3 s before returning; an
								// interrupt only shortens a sleep and never stops the polling.
								Thread.sleep(1000 * 3L);
							} catch (InterruptedException ignore) {
							}
							break;
						} else {
							try {
								Thread.sleep(1000 * 1L);
							} catch (InterruptedException ignore) {
							}
						}
						if (System.currentTimeMillis() >= then || zielId != null && zielId != 0) {
							break;
						}
					}
					break;
				default:
					now = System.currentTimeMillis();
					then = now + 1000L * 60 * 2;
					cnt = 0;
					while (true) {
						zielId = this.owner.db.setGeraetTableByCloud2();
						AppLog.info("BestellungFragment", "ZielUpdateTask2, zielId: " + zielId + ", cnt: " + cnt++);
						if (zielId != null && zielId != 0) {
							try {
								Thread.sleep(1000 * 3L);
							} catch (InterruptedException ignore) {
							}
							break;
						} else {
							try {
								Thread.sleep(1000 * 1L);
							} catch (InterruptedException ignore) {
							}
						}
						if (System.currentTimeMillis() >= then || zielId != null && zielId != 0) {
							break;
						}
					}
			}
			return zielId;
		}

		@Override
		public void onPostExecute(Object param) {
			Long zielId = (Long) param;
			switch (variant) {
				case 0:
					// Only positive ids act; null, 0 or negative results leave the fragment
					// untouched.
					if (zielId != null && zielId > 0) {
						try {
							// The owner's fields are read back from this fresh bundle. Since
							// sub_ziel_id is never put, getInt yields -1 and the label shows the
							// name alone; a value of 0 would append /a and 1 would append /b.
							this.owner.bundleZiel = new Bundle();
							this.owner.bundleZiel.putLong("ziel_id", zielId);
							String zielName = this.owner.db.getZielRaw(zielId);
							this.owner.bundleZiel.putString("ziel_name", zielName);
							this.owner.zielName = this.owner.bundleZiel.getString("ziel_name");
							this.owner.zielId = this.owner.bundleZiel.getLong("ziel_id", -1);
							this.owner.subZielId = this.owner.bundleZiel.getInt("sub_ziel_id", -1);
							AppLog.info("BestellungFragment", "mZielId: " + this.owner.zielId);
							if (this.owner.zielLabel != null) {
								String text = this.owner.zielName + (this.owner.subZielId >= 0 ? "/" + String.valueOf(Character.toChars(this.owner.subZielId + 97)) : "");
								this.owner.zielLabel.setText(text);
							} else {
								AppLog.warn("BestellungFragment", "mTischNummerTv == null");
							}
							Fragment f = this.owner.instance;
							// The reset is written with commit, which stores synchronously, before
							// logout and recreate run; without a live activity nothing is reset or
							// recreated.
							if (f != null && f.getActivity() != null) {
								SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(f.getActivity());
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putLong("pref_Retail_default_Table", 0L);
								editor.commit();
								UserSession.logout();
								f.getActivity().recreate();
							}
						} catch (Exception e) {
							// A failure anywhere in this update is logged and the remaining steps
							// are skipped, so fields set before it stay changed.
							AppLog.error("BestellungFragment", e);
						}
					}
					break;
				default:
					AppLog.info("BestellungFragment", "ZielUpdateTask2, onPostExecute, zielId: " + zielId);
					if (zielId != null && zielId > 0) {
						try {
							this.owner.bundleZiel = new Bundle();
							this.owner.bundleZiel.putLong("ziel_id", zielId);
							String zielName = this.owner.db.getZielRaw(zielId);
							this.owner.bundleZiel.putString("ziel_name", zielName);
							this.owner.zielName = this.owner.bundleZiel.getString("ziel_name");
							this.owner.zielId = this.owner.bundleZiel.getLong("ziel_id", -1);
							this.owner.subZielId = this.owner.bundleZiel.getInt("sub_ziel_id", -1);
							AppLog.info("BestellungFragment", "mZielId: " + this.owner.zielId);
							if (this.owner.zielLabel != null) {
								String text = this.owner.zielName + (this.owner.subZielId >= 0 ? "/" + String.valueOf(Character.toChars(this.owner.subZielId + 97)) : "");
								this.owner.zielLabel.setText(text);
							} else {
								AppLog.warn("BestellungFragment", "mTischNummerTv == null");
							}
							Fragment f = this.owner.instance;
							if (f != null && f.getActivity() != null) {
								// Same steps as variant 0, except that pref_systemType is set to 0
								// and the preferences come through the application context.
								SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(f.getActivity().getApplicationContext());
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putInt("pref_systemType", 0);
								editor.commit();
								UserSession.logout();
								f.getActivity().recreate();
							}
						} catch (Exception e) {
							AppLog.error("BestellungFragment", e);
						}
					}
			}
		}

		@Override
		public void onBackgroundError(Exception ex) {
			switch (variant) {
				case 0:
					AppLog.infoWithException("BestellungFragment", "onBackgroundError", ex);
					break;
				default:
					AppLog.infoWithException("BestellungFragment", "onBackgroundError", ex);
			}
		}
	}
