package com.velralor.pos.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.sunmis2scalelib.LoggingInterface;
import com.velralor.sunmis2scalelib.SunmiS2Scale;
import com.viewpagerindicator.TitlePageIndicator;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class BestellungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener
{
	private int mProduktgruppenAnsicht = 2;

	private Configuration mConfig;

	public static int LOADER_PRODUKTGRUPPEN_ID = -3;
	public static int LOADER_SUMME_ID = LOADER_PRODUKTGRUPPEN_ID - 1;

	private boolean mRunningRestartProductGroupLoader = false;

	private static int mShowHistoryPaddingVal = 0;

	private ProduktListeRotationHelper mRotationHelper;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// Request 1465 recreates the activity; every other successful result finishes it,
				// and if finishing fails the open transaction is discarded. Non-OK results are
				// ignored.
				case 1465:
					FileLogger.d("BestellungFragment", "RECREATE, Activity: " + getActivity().getComponentName());
					getActivity().recreate();
					break;

				default:
					if (!finish(Activity.RESULT_OK))
						Datenbankzugriff.TransaktionVerwerfen(false);
					break;
			}
		}
	}
	private ZielUpdateReceiver mZielUpdateReceiver;
	private boolean mWarenkorb;
	private boolean mReOrder;
	long mGangId;
	private ExpandableListView g_Produkte_View;
	private MySimpleCursorTreeAdapter g_Produkte_adapter;
	private Bundle mZiel;
	private BestellungFragment ctx;

	private boolean mMeineBestellungen = false;

	private View scGroupView = null;

	// Multiplies the input by the given factor if set, then tries the input as number and as arithmetic expression
	final boolean parsePrice(long id, boolean bEdit, boolean bGrpDefault, final AlertDialog dlg, final FormEditText etPreis, Float maxPrice, EditText kommentar, final CProduktNameTyp typ)
	{
		String strInput_preis_orig = etPreis.getText().toString();
		boolean parsed_ok = false;
		// A null or zero factor leaves the input unscaled.
		if (maxPrice != null && maxPrice != 0)
		{
			// Wrapping the whole input in parentheses makes the factor scale the full expression,
			// e.g. "2+3" with maxPrice 1.5 becomes "(2+3)*1.5" = 7.5. A wrapped input always goes
			// through the expression path, because the plain float parse rejects it.
			etPreis.setText("(" + strInput_preis_orig + ")*" + maxPrice);
		}

		if (etPreis.testValidity())
		{
			parsed_ok = parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
			if (!parsed_ok)
			{
				try
				{
					Expression exp = new ExpressionBuilder(etPreis.getText()
																	  .toString()).build();
					// The evaluated number replaces the text so parsePriceInt can read it as a
					// plain float, since it only ever parses the field's current text.
					etPreis.setText(String.valueOf(exp.evaluate()));
					parsed_ok = parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
				}
				catch (Exception ex)
				{
					parsed_ok = false;
				}
			}
		}
		else
		{
			try
			{
				Expression exp = new ExpressionBuilder(etPreis.getText()
																.toString()).build();
				etPreis.setText(String.valueOf(exp.evaluate()));
				parsed_ok= parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
			}
			catch (Exception ex)
			{
				parsed_ok = false;
			}
		}

		if(!parsed_ok)
		{
			// On failure the field shows exactly what the user typed, not the wrapped or evaluated
			// form.
			etPreis.setText(strInput_preis_orig);
		}

		return parsed_ok;
	}

	private boolean parsePriceInt(long id, boolean bEdit, boolean bGrpDefault, final AlertDialog dlg, final FormEditText etPreis, EditText kommentar, final CProduktNameTyp typ)
	{
		boolean parse_ok = false;
		if (etPreis.testValidity())
		{
			Float val = null;
			try
			{
				val = Float.parseFloat(etPreis.getText()
															.toString());
			}
			catch (NumberFormatException ignored)
			{
			}

			if (val != null)
			{
				if (bEdit)
				{
					DB.ProduktPreisKommentarAendern(id, kommentar.getText()
																 .toString(), val, null, null, null);
				}
				else
				{
					// With bGrpDefault the product's own default gang wins if it is positive, else
					// the fragment's gang is used; without it the gang is 0.
					AddProduct(id, kommentar.getText()
											.toString(), null, bGrpDefault ? (typ.mDefaultGang > 0 ? typ.mDefaultGang : mGangId) : 0, val, false, null, 0, 0, 0, null, typ, null, null,
							   null);
				}
				// The keyboard is hidden and the dialog dismissed only after the price was stored,
				// so on a parse failure the dialog stays open for correction.
				KeyboardHelper.toggleKeyboard(getActivity(), etPreis, false);
				dlg.dismiss();
				parse_ok = true;
			}
		}

		return parse_ok;
	}


	public void setPagingEnabled(boolean aEnabled)
	{
		if (mProdutgruppenViewPager != null) mProdutgruppenViewPager.setPagingEnabled(aEnabled);
	}

	private ProduktGruppe[] mProdukteGruppen = null;
	private ProdutgruppenPagerAdapter mProdutgruppenAdapter;
	private CustomViewPager mProdutgruppenViewPager;
	private TitlePageIndicator mProduktTitelIndicator;
	public Datenbankzugriff DB;
	private CManagingSlider SliderManager;
	private View mView;


	private ProduktgruppenUpdateReceiver mProduktgruppenUpdateReceiver;

	private void refreshAll(int aShowLoadingBarAfterDelay)
	{
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					FileLogger.d("BestellungFragment", "send Produktgruppen refresh, running: " + mRunningRestartProductGroupLoader);
					FragmentActivity cur_ctx = getActivity();
					Loader loader = cur_ctx.getSupportLoaderManager().getLoader(LOADER_PRODUKTGRUPPEN_ID);
					// The loader is only restarted if it already exists and is not reset, so a
					// refresh never creates it.
					if (loader != null && !loader.isReset())
					{
						// The callbacks come from the hosting Bestellung activity rather than this
						// fragment; a different host fails the cast and is only logged.
						cur_ctx.getSupportLoaderManager()
							   .restartLoader(LOADER_PRODUKTGRUPPEN_ID, new Bundle(), ((Bestellung) cur_ctx).getFragmentContext());
						FileLogger.d("BestellungFragment", "restart Loader: " + LOADER_PRODUKTGRUPPEN_ID);
					}
				}
				catch (Exception ex)
				{
					FileLogger.e("BestellungFragment", ex);
				}
				mRunningRestartProductGroupLoader = false;
			}
		}, aShowLoadingBarAfterDelay);
	}

	@Override
	public void onResume()
	{
		FileLogger.d("BestellungFragment", "onResume()");
		if (SliderManager != null)
		{
			if (SliderManager.SliderState && mWarenkorb)
			{
				SliderManager.ExpandLV(false);
			}
		}

		mProduktgruppenUpdateReceiver = new ProduktgruppenUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("produktgruppen_update_action");
		// From API 33 a receiver can be registered as not exported, which limits it to broadcasts
		// sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getActivity().registerReceiver(mProduktgruppenUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getActivity().registerReceiver(mProduktgruppenUpdateReceiver, intentFilter);
		}
		// The ziel receiver exists only outside re-order mode; onPause checks the same flag, so
		// registration and unregistration stay paired.
		if (!mReOrder)
		{
			mZielUpdateReceiver = new ZielUpdateReceiver();
			IntentFilter intentFilter_Zl = new IntentFilter("ziel_update_action");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				getActivity().registerReceiver(mZielUpdateReceiver, intentFilter_Zl, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				getActivity().registerReceiver(mZielUpdateReceiver, intentFilter_Zl);
			}
		}
		super.onResume();
		mRotationHelper.startSensorSampling();
	}

	@Override
	public void onPause()
	{
		FileLogger.d("BestellungFragment", "onPause()");
		getActivity().unregisterReceiver(mProduktgruppenUpdateReceiver);
		mProduktgruppenUpdateReceiver = null;

		// mReOrder is set only in onCreate, so this matches the registration done in onResume.
		if (!mReOrder)
		{
			getActivity().unregisterReceiver(mZielUpdateReceiver);
			mZielUpdateReceiver = null;
		}
		super.onPause();
		mRotationHelper.stopSensorSampling();
	}

	private class ProduktgruppenUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) return;

			if (intent.getAction()
					  .equals("produktgruppen_update_action"))
			{
				FileLogger.d("BestellungFragment", "REFRESH Produktgruppen");
				// A refresh is scheduled only when none is pending, so a burst of broadcasts
				// causes one loader restart per 5 s delay. The flag is cleared in the posted
				// runnable even when the restart throws.
				if (!mRunningRestartProductGroupLoader)
				{
					refreshAll(5000);
					mRunningRestartProductGroupLoader = true;
				}
			}
		}
	}

	public static BestellungFragment newInstance()
	{
		FileLogger.d("BestellungFragment", "newInstance");
		return new BestellungFragment();
	}

	@Override
	public void onDestroyView()
	{
		FileLogger.d("BestellungFragment", "onDestroyView()");
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity()
																								 .getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("lastProduktgruppe", mProduktgruppenAnsicht);
			editor.commit();
		}
		catch (Exception ex)
		{
			// If the preference cannot be saved, the view falls back to 2 minus the padding, which
			// is 2 while the padding is 0.
			mProduktgruppenAnsicht = 2 - mShowHistoryPaddingVal;
		}

		try
		{
			SliderManager.destroy();
			SliderManager = null;

			if(g_Produkte_adapter != null)
			{
				g_Produkte_adapter.setonFirstChildBindListener(null);
				g_Produkte_adapter.setonGroupBindListener(null);
				g_Produkte_adapter.setonChildClickListener(null);
				g_Produkte_adapter.setonGroupButtonListener(null);
				g_Produkte_adapter.setonGroupClickListener(null);
				g_Produkte_adapter.setonGroupLongClickListener(null);
				g_Produkte_adapter.setonChildButtonClickListener(null);
				g_Produkte_adapter.setonSwipeListener(null);
				g_Produkte_adapter.setonChildButtonClickListener(null);
			}
			if(g_Produkte_View != null)
			{
				// The cast selects the ExpandableListView overload of setAdapter; a bare null
				// would be ambiguous.
				g_Produkte_View.setAdapter((ExpandableListAdapter) null);
				g_Produkte_View = null;
			}

			mProdutgruppenViewPager = null;
			mProdutgruppenAdapter = null;

			if(mProduktTitelIndicator != null)
			{
				mProduktTitelIndicator.setViewPager(null);
				mProduktTitelIndicator = null;
			}
		}
		catch (Exception ex)
		{
		}

		mZiel = null;

		mConfig = null;

		scGroupView = null;
		ctx = null;
		mView = null;

		try
		{
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "DeepLinkAction");
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "com.velralor.pos.ipc.shop_cart_click");
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "com.velralor.pos.ipc.dlg_dismiss");
		}
		catch (Exception ex)
		{
		}
		try
		{
			// The ids run from LOADER_SUMME_ID (-4) up to length-1, so the two fixed negative ids,
			// -2, -1 and the ids 0 to length-1 are all destroyed. If mProdukteGruppen is null, the
			// exception is caught and no loader is destroyed.
			for(int index = LOADER_SUMME_ID; index < mProdukteGruppen.length; ++index)
			{
				Loader loader = getActivity().getSupportLoaderManager().getLoader(index);
				if (loader != null && !loader.isReset())
				{
					getActivity().getSupportLoaderManager().destroyLoader(index);
					FileLogger.d("BestellungFragment", "destroy loader:  " + index);
				}
			}
		}
		catch (Exception ex)
		{}
		try
		{
			KeyboardHelper.toggleKeyboard(getActivity(), mProdutgruppenViewPager, false);
		}
		catch (Exception ex)
		{
		}
		// The PAX barcode reader is stopped only on the A920 and A960 models.
		if (Build.MODEL.contains("A920") || Build.MODEL.contains("A960"))
		{
			barcodePAXstop();
		}
		super.onDestroyView();
	}

	SunmiS2Scale mSunmiS2Scale;

	@Override
	public void onDestroy()
	{
		// The scale is created in onCreate, so it is released in onDestroy and not in
		// onDestroyView.
		if (mSunmiS2Scale != null)
			mSunmiS2Scale.destroy();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FileLogger.d("BestellungFragment", "onCreate");

		this.ctx = this;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		try
		{
			mMeineBestellungen = sharedPref.getBoolean("BestellungenMeineBestellungen", false);
		}
		catch (Exception ex)
		{
		}

		Bundle extras = getActivity().getIntent()
									 .getExtras();
		if (extras != null)
		{
			mZiel = extras.getBundle("ziel");
			mReOrder = extras.getBoolean("re_order", false);

			if(extras.containsKey("bezah_stornier_meine"))
				mMeineBestellungen = extras.getBoolean("bezah_stornier_meine");
		}
		else
		{
			finish(null);
		}

		CustomerDisplay screenCast = CustomerDisplay.getInstance(getActivity());
		if (screenCast != null)
		{
			if (g_Produkte_View != null)
			{
				if (g_Produkte_View.getCount() > 0)
				{
					screenCast.showVideoMenuDisplay();
				}
				else if(!screenCast.getAnimationState())
				{
					screenCast.showVideoDisplay();
				}
			}
		}

		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "DeepLinkAction", this);
		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "com.velralor.pos.ipc.shop_cart_click", this);
		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "com.velralor.pos.ipc.dlg_dismiss", this);

		if (orderup.isSunmiS2Scale())
		{
			initSunmiS2Scale();
		}
		else
		{
			mSunmiS2Scale = null;
			FileLogger.d("BestellungFragment", "SunmiS2Scale not supported");
		}
	}

	private void initSunmiS2Scale()
	{
		// The scale is only set up outside the basic retail licence; otherwise mSunmiS2Scale stays
		// null.
		if(!OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext()))
		{
			mSunmiS2Scale = SunmiS2Scale.getInstance(getActivity().getApplicationContext(), R.style.MyAlertDialogTheme, new LoggingInterface()
			{
				@Override
				public void LogD(String tag, String message, Object... args)
				{
					FileLogger.d(tag, message, args);
				}

				@Override
				public void LogD(String tag, Object... args)
				{
					FileLogger.d(tag, args);
				}

				@Override
				public void LogE(String tag, Throwable e)
				{
					FileLogger.e(tag, e);
				}

				@Override
				public void LogE(String tag, Object... args)
				{
					FileLogger.e(tag, args);
				}
			});
		}
		else
			FileLogger.d("BestellungFragment", "Basic Lizenz: SunmiS2Scale not supported");
	}

}
