package com.velralor.pos.gui;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;
import com.example.fontlib.CustomFont;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SingleClickListener;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.GangDialog;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onMySimpleCursorTreeChildClicklistener;
import com.velralor.pos.print.DisplaySetup;
import com.velralor.pos.print.LayoutBuilder;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.shareddb.support.ServiceSupporter;
import com.viewpagerindicator.Category;
import com.viewpagerindicator.CategoryDropdownAdapter;
import com.viewpagerindicator.CategoryDropdownMenu;
import com.viewpagerindicator.TitlePageIndicator;

import eu.elnerex.mapi.hardware.PaxService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Order entry screen: product group pager, basket list, sums, payment and send buttons, target and
 * layer header, and barcode input.
 */
public class BestellungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener{

	static public int LOADER_SEARCH_ID=-1;
	static public int LOADER_BESTELLUNG_ID=-2;
	static public int LOADER_PRODUKTGRUPPEN_ID=-3;
	static public int LOADER_SUMME_ID=-4;
	
	//Loader Id muss folgendermassen definiert werden, damit man Id's innerhalb von Fragmente verwenden kann
	private static int mShowHistoryPaddingVal = 0;
	
	/**
	 * Index of the product group page shown first; recomputed in onCreateView.
	 */
	private int mProduktgruppenAnsicht=2;
	
	private Configuration mConfig;
	private boolean mMode,modeProducts,mDesign,modeNavigationHandheld=false;
	private int modeProductColumns;
	private int modeSize;
	private boolean modeProductGroupsColumns;
	private boolean mAutoSize, mSecTaxSetting, mSecTaxSelection, mBasicRetail,mWarenkorb,mFavorit, mFavMode;
	private int mSecTaxDefSetting;
	private boolean mShoppingcardStatistic;
	private boolean searchOnlyNumberFormat = false;
	
	private String mFilterEbeneStr;
	private long mFilterId;
	
	private CategoryDropdownMenu mEbeneMenu;
	
	
	public int mSubZiel;
	public long mZielId = -1L;
	private Bundle mZiel;
	private String mTisch;
	private TextView mTischNummerTv;
	private TextView mTischEbene;
	private TextView gangTv;
	private TextSwitcher SummeTv;
	private TextSwitcher CntTv;
	private TextSwitcher ExtraSummeTv;
	private Button mAbschickenBt,mBezahlenBt,mBezahlenSplitBt;
	private CustomViewPager mProdutgruppenViewPager;
	
	private ProdutgruppenPagerAdapter mProdutgruppenAdapter;
	private MySimpleCursorTreeAdapter g_Produkte_adapter;
	private TitlePageIndicator mProduktTitelIndicator;
	private ExpandableListView g_Produkte_View;
	private View scGroupView = null;
	
	private CManagingSlider SliderManager;
	private boolean mSliderActive;
	private SwitchCompat mSecTaxSwitch;
		
	private static final String[] Bestellung_ListSpalten = new String[] {"anzahl","p_name"};		
	private static final int[] Bestellung_ListSpalten_views = new int[] {R.id.SpalteAnzahl,R.id.SpalteProdukt};	
	private static final boolean[] Bestellung_isCurrency_Group =new boolean[]{false,false};
	
	private static final String[] Bestellung_ListSpalten_Childs = new String[] {"p_name","p_preis","ba_rabatteName"};		
	private static final int[] Bestellung_ListSpalten_views_Childs = new int[] {R.id.ChildSpalteProdukte,R.id.ChildSpaltePreis,R.id.ChildSpalteRabatt,R.id.ChildSpalteKommentar};	
	private static final Boolean[] Bestellung_isCurrency_Childs =new Boolean[]{false,true,false,false};
	
	private static final int[] Bestellung_ListSubSpalten_views = {R.id.ChildSpalteProdukte,R.id.ChildSpaltePreis};
	
	public Datenbankzugriff DB;	
	private BestellungFragment ctx;
	private long mStartTime;
	
	private View mView;
	
	private Float mLocalTaxValue;
	private String mLocalTaxStr;
	private boolean mOrderByInput;
	
	long mGangId;
	private String mGangName;
	
	private LayoutBuilder mLayoutBuilder;
	private CRabatteInfo mRabattInfo;
	
	private ProduktListeRotationHelper mRotationHelper;
	private List<String> mProductIgnoreScaleList;
	private int page_count;
	private float mSumme=0;
	private boolean mFilterEnabled=false;
	
	private boolean mBarCodeScannerEnabled = false;
	private ArrayList<Integer> mBarcodeSequence = null;
	private int mBarcodeScannerFixProductStart;
	private int mBarcodeScannerFixProductEnd;
	private int mBarcodeScannerFixInfoLenStart;
	private int mBarcodeScannerFixInfoLenEnd;
	private int mBarcodeScannerFixLastCRCSkip;
	private SunmiScanner mScanner;
	private PaxService mPaxService;
	private SurfaceView mBarcodeView;
	
	private boolean mHideSplitKassieren;
	private boolean mHideParken;
	private boolean mParkenEnabled=false;
	private boolean mReOrder;
	private int mActualLoader = -1;
	
	CompoundButton.OnCheckedChangeListener mSecTaxSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			secTaxClick(buttonView, isChecked);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		try 
		{
			mStartTime = System.currentTimeMillis();
			FileLogger.d("BestellungFragment", "onCreateView", new Object[0]);
			DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());			
			
			mConfig = getResources().getConfiguration();		
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			boolean mWarenkorbAusrichtung = false;
			try
			{
				//Produktgruppenanzeige
				mWarenkorbAusrichtung = sharedPrefs.getString("pref_WarenkorbAusrichtung",getString(R.string.pref_WarenkorbAusrichtung_default)).equals("1");
				// The cart is expanded when the preference is "0", not "1".
				mWarenkorb = sharedPrefs.getString("pref_WarenkorbExpandCollapse",getString(R.string.pref_WarenkorbExpandCollapse_default)).equals("0");
				mMode = sharedPrefs.getString("pref_ListeBestellMode","0").equals("1");
				modeProducts = sharedPrefs.getString("pref_ListeBestellOrientation","0").equals("1");
				mDesign = sharedPrefs.getString("pref_ListeBestellDesign","0").equals("0");
				mFavorit = sharedPrefs.getString("pref_ListeBestellFavoriten","0").equals("0");
				modeSize = sharedPrefs.getString("pref_ListeBestellSchrift","0").equals("0")?0:1;				
				mFavMode = sharedPrefs.getBoolean("pref_ListeBestellNoFav", false);
				mSecTaxSetting = sharedPrefs.getString("pref_ListeBestellAuswahlSteuer","1").equals("0");
				mSecTaxDefSetting = Integer.parseInt(sharedPrefs.getString("pref_ListeBestellAuswahlSteuerDefault","0"));			
				// The column count is seeded once: 4 for large and larger screens, otherwise 3.
				// commit writes synchronously so the read just below sees the new value.
				if(!sharedPrefs.contains("pref_ListeProduktSpalten"))
				{
					int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

					SharedPreferences.Editor editor = sharedPrefs.edit();
					if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					    editor.putString("pref_ListeProduktSpalten","4");
					}
					else
					{
						editor.putString("pref_ListeProduktSpalten","3");						
					}
					editor.commit();
				}			
				modeProductColumns = Integer.parseInt(sharedPrefs.getString("pref_ListeProduktSpalten","0"));	
				mAutoSize = sharedPrefs.getBoolean("pref_ListeBestellSchriftAutoSize",true);
							
				int screenSize = mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{	
					modeProductGroupsColumns = true;
					modeNavigationHandheld = false;
				}
				else
				{
					String mProduktgruppenSpalten = sharedPrefs.getString("pref_ListeProduktgruppenSpalten", "0");
					String mNavigationHandheld = sharedPrefs.getString("pref_ListeBestellNavigationHandheld","0");
					modeProductGroupsColumns = mProduktgruppenSpalten.equals("1");
					// Handheld navigation applies only on small screens and only when the list
					// mode is off.
					modeNavigationHandheld = mNavigationHandheld.equals("1")&&!mMode;
				}	
			}
			catch(Exception e)
			{
				mMode=false;
				modeProducts=false;
				mDesign=false;
				modeProductGroupsColumns=false;
				modeProductColumns = 0;
				mAutoSize = true;
			}

			if(mWarenkorbAusrichtung)
			{
				mView = inflater.inflate(R.layout.produktauswahl_top_fragment_right, container, false);
			}
			else
			{
				mView = inflater.inflate(R.layout.produktauswahl_top_fragment_left, container, false);
			}
			
			mFilterEbeneStr=DB.getFilterEbenenStr();	
			if(mFilterEbeneStr.length()>0)
			{
				mFilterEnabled=true;
			}
			
			final ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());
			mShoppingcardStatistic = configFile.getBooleanValue("enableShoppingcardStatistic");			
			searchOnlyNumberFormat = configFile.getBooleanValue("productSearchNumberFormat");
			
			mBasicRetail = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
			// Non-short-circuit OR: the basic retail version always hides split payment and
			// parking.
			mHideSplitKassieren = configFile.getBooleanValue("hideSplitKassieren")|mBasicRetail;
			mHideParken = configFile.getBooleanValue("hideParken")|mBasicRetail;		
		
			Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
					
			mAbschickenBt = (Button)mView.findViewById(R.id.bt_ProduktAbschicken);
			mBezahlenSplitBt = (Button)mView.findViewById(R.id.bt_ProduktBezahlenSplit);
			if(mHideSplitKassieren)
			{
				mBezahlenSplitBt.setVisibility(View.GONE);
			}
			if(mHideParken)
			{
				mAbschickenBt.setVisibility(View.GONE);
			}
			mBezahlenBt = (Button)mView.findViewById(R.id.bt_ProduktBezahlen);			
			
			mAbschickenBt.setOnClickListener(new SingleClickListener(){
				@Override
				public void onClicked(View v)
				{
					FileLogger.d("BestellungFragment", "BT abschicken()", new Object[0]);
					// The setting is read on every click, so a changed config applies without
					// recreating the view. A long press always asks for info without forcing it.
					boolean forceInfoOnSend = configFile.getBooleanValue("forceInfoOnSend");
					if(forceInfoOnSend)
					{
						abschickenWithInfo(forceInfoOnSend);
					}
					else
					{
						abschicken(null,mParkenEnabled);
					}
				}		
			});		
			
			mAbschickenBt.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					FileLogger.d("BestellungFragment", "BT abschicken() long", new Object[0]);
					abschickenWithInfo(false);
					return true;
				}				
			});
			
			mBezahlenSplitBt.setOnClickListener(new SingleClickListener(){
				@Override
				public void onClicked(View v)
				{
					FileLogger.d("BestellungFragment", "BT splitBezahlen()", new Object[0]);
					splitBezahlen();
				}		
			});			
			
			mBezahlenBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					FileLogger.d("BestellungFragment", "BT bezahlen()", new Object[0]);
					bezahlen(false);
				}		
			});		
			
			// Quick payment by long press exists only while it is not disabled in the config.
			if(!configFile.getBooleanValue("disableQuickPayment"))
			{
				mBezahlenBt.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) 
					{
						FileLogger.d("BestellungFragment", "BT bezahlen() long", new Object[0]);
						bezahlen(true);
						return true;
					}
				});
			}
			
			// Device type 1 falls through into case 2, so its -1 is replaced by 0. Type 1
			// therefore ends with the same loader IDs and start page as type 2, and its send
			// button reappears as "park" unless parking is hidden. Other type values leave the
			// padding unchanged.
			switch(auth.getGeraeteType())
			{
				case 0:
					mAbschickenBt.setVisibility(View.VISIBLE);
					mShowHistoryPaddingVal = -1;
					break;
				case 1:
					mAbschickenBt.setVisibility(View.GONE);
					mShowHistoryPaddingVal = -1;
					//kein break: weiter wie Typ 2
				case 2:
					if(!mHideParken)
					{
						mAbschickenBt.setVisibility(View.VISIBLE);
						mAbschickenBt.setText(R.string.men_ProduktParken);
						mParkenEnabled = true;
					}
					mShowHistoryPaddingVal = 0;
					break;
			}

			// Loader IDs are static and are recomputed on every view creation from
			// mShowHistoryPaddingVal, so they must be set before the initLoader calls below. With
			// padding -1 they become -5..-2, and with padding 0 they become -4..-1. All four stay
			// distinct either way.
			LOADER_SUMME_ID = (0+mShowHistoryPaddingVal)-4;
			LOADER_PRODUKTGRUPPEN_ID = (0+mShowHistoryPaddingVal)-3;;
			LOADER_BESTELLUNG_ID = (0+mShowHistoryPaddingVal)-2;;
			LOADER_SEARCH_ID = (0+mShowHistoryPaddingVal)-1;;
			
			/*
			 * "mShowHistoryPaddingVal" verschiebt die Loader ID's innerhalb des Fragments.
			 * 
			 * Loader IDs must be distinct!
			 */
			
			if(mReOrder)
			{
				mBezahlenSplitBt.setVisibility(View.GONE);
				mBezahlenBt.setVisibility(View.GONE);
			}
			
			// The default start page depends on the padding: 3 for type 0 and 2 for types 1 and 2.
			// A stored page that no longer exists is reset further down once page_count is known.
			mProduktgruppenAnsicht = sharedPrefs.getInt("lastProduktgruppe", (2-mShowHistoryPaddingVal));
			
			Cursor pgCursor = DB.ladeProduktgruppen(false,mFilterEbeneStr);
			initProduktGruppen(pgCursor);			
			// The cursor is closed right after initProduktGruppen, so that method must not keep
			// it.
			pgCursor.close();

			mProdutgruppenAdapter = new ProdutgruppenPagerAdapter(BestellungFragment.this);
			mProdutgruppenViewPager = (CustomViewPager)mView.findViewById(R.id.ProduktPager);
			mProdutgruppenViewPager.setAdapter(mProdutgruppenAdapter);	
			mProdutgruppenAdapter.notifyDataSetChanged();			
			
			mProduktTitelIndicator = (TitlePageIndicator) mView.findViewById(R.id.ProduktIndicator);
			CustomFont.setFontTitlePageIndicator(getActivity(), mProduktTitelIndicator);
			
			// page_count is only valid after initProduktGruppen has run above. A saved index equal
			// to or beyond it falls back to the default start page.
			if(mProduktgruppenAnsicht>=page_count)
			{
				mProduktgruppenAnsicht = (2-mShowHistoryPaddingVal);
			}
			mProduktTitelIndicator.setViewPager(mProdutgruppenViewPager,mProduktgruppenAnsicht);
			if(mMode)
			{				
				mProduktTitelIndicator.setShowDropdownMenu(true, R.color.actionbar_color);
			}
			
			mProduktTitelIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				public int mLastPosition;
				
				@Override
				public void onPageSelected(int position) 
				{
					mProduktgruppenAnsicht = position;
					try
					{
					// Leaving page 0 (the search page) hides the keyboard. Errors from a detached
					// activity are ignored.
					if(mLastPosition==0&&position!=0)//Hide Keyboard
					{
						KeyboardHelper.toggleKeyboard(getActivity(),mProdutgruppenViewPager,false);						
					}
					}
					catch(Exception e){}
					mLastPosition=position;
				}				
				@Override
				public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					// When scrolling settles on page 0, the search field is focused, the keyboard
					// forced open, and the old query selected so typing replaces it.
					if(state==0)
					{
						if(mLastPosition==0)//Show Keyboard
						{
							try
							{	
								SearchView searchView = (SearchView) mProdutgruppenViewPager.findViewById(R.id.produkt_search); 
								searchView.requestFocus(); 
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
								
								 //This is the textview inside searchView 
								int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null); 
								EditText editText = (EditText) searchView.findViewById(id);
								editText.selectAll();
							}
							catch(Exception e){}
						}	
					}
				}
			});
			
		    g_Produkte_View= (ExpandableListView)mView.findViewById(R.id.Produktliste);
			DisplayMetrics mDM = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDM);
			g_Produkte_adapter = new MySimpleCursorTreeAdapter(
					getActivity(),
					null, R.layout.produktauswahl_bestellliste_items, Bestellung_ListSpalten,
					Bestellung_ListSpalten_views, Bestellung_isCurrency_Group, R.layout.produktauswahl_bestellliste_items_childs,
					Bestellung_ListSpalten_Childs, Bestellung_ListSpalten_views_Childs, Bestellung_isCurrency_Childs,4,6,3,mDM,"produkt_option_id",Bestellung_ListSubSpalten_views,R.id.SpalteValuesLay,
					R.id.SpalteDeleteBt,R.id.SpalteAddBt,R.id.SpalteExpandBt,8,R.id.ChildSpalteSecTax)
			{		
				
				@Override
				protected Cursor getChildrenCursor(int groupPosition, Cursor cursor) {
					
					// Group columns 3, 5 and 7 feed the child query. A NULL in column 7 is passed
					// on as null rather than 0.
					return DB.Produkte_Childs(cursor.getLong(3),cursor.getLong(5), cursor.isNull(7)?null:cursor.getFloat(7));
				}
				
				@Override
				public void bindSubChild(long ZeichnenID, TextView[] textViews) {

					Cursor c = DB.Produkte_SubChilds_tmp(ZeichnenID, null);
					// With no sub-items the two TextViews are left untouched. The cursor is closed
					// on both paths.
					if(c.moveToFirst())
					{
						int nameStartIdx = 0;
						int preisStartIdx = 0;
						SpannableStringBuilder namesStr = new SpannableStringBuilder();
						SpannableStringBuilder preisStr = new SpannableStringBuilder();
						do
						{
							// Names and prices are built as two parallel texts, one line per
							// sub-item. Each line gets its own EllipsizeLineSpan so a long name
							// cannot wrap and push the price lines out of step.
							String name = c.getString(0)+"\n";	
							
							int nameLen = name.length();						
							namesStr.append(name);
							EllipsizeLineSpan ems = new EllipsizeLineSpan();
							namesStr.setSpan(ems, nameStartIdx, nameStartIdx+nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
							nameStartIdx+=nameLen;
							
							float pf = c.getFloat(1);
							String preis;
							// Only positive surcharges get a leading "+". Zero and negative values
							// are shown as rounded, without a sign.
							if(pf>0)
							{
								preis="+"+PreisRunden.PRunden(pf)+"\n";
							}
							else
							{
								preis=PreisRunden.PRunden(pf)+"\n";
							}
	
							int preisLen = preis.length();
							preisStr.append(preis);
							EllipsizeLineSpan ems2 = new EllipsizeLineSpan();
							preisStr.setSpan(ems2, preisStartIdx, preisStartIdx+preisLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);							
							preisStartIdx+=preisLen;										
						 }
						 while(c.moveToNext());

						textViews[0].setText(namesStr);		
						textViews[1].setText(preisStr);					
					}

					c.close();
					
				}			
			};					
			
			g_Produkte_adapter.setonGroupBindListener(new onGroupBindlistener(){
				@Override
				public void onGroupBind(Cursor cursor,View gruppenView,int groupPosition) {
					
					// Course labels are handled only when at least one course exists; otherwise
					// the label's visibility is left as inflated.
					if(Datenbankzugriff.gangCount>0)
					{
						TextView gangTv = (TextView) gruppenView.findViewById(R.id.SpalteGang);					   
					   String gang = cursor.getString(4);
					   if(gang!=null)
					   {
						   // moveToPrevious moves the shared group cursor. It returns false on the
						   // first row, which therefore always shows its course. Later rows show
						   // the course only when it differs from the row above, so rows ordered
						   // by course get one heading per course.
						   if(!cursor.moveToPrevious())
						   {
							   gangTv.setVisibility(View.VISIBLE);
							   gangTv.setText(gang);
						   }
						   else
						   {
							   if(!gang.equals(cursor.getString(4)))
							   {
								   gangTv.setVisibility(View.VISIBLE);
								   gangTv.setText(gang);
							   }
							   else
							   {
								   gangTv.setVisibility(View.GONE);
							   }
						   }
					   }
					   else
					   {
						   gangTv.setVisibility(View.GONE);
					   }										   
					}
					
					if(!mSliderActive)
					{
						// The tutorial is anchored to the first group view bound and runs once,
						// because scGroupView stays set afterwards. With a slider layout it only
						// starts while the slider is closed, and it points at the handle button.
						if(gruppenView!=null&&scGroupView==null)
						{
							scGroupView = gruppenView;

							TapTutorial.showTutorialOrderThird(getActivity(), null, scGroupView,mWarenkorb, mAbschickenBt, mBezahlenBt, mBezahlenSplitBt);	
						}
					}
					else if(mSliderActive)
					{					
						if(!SliderManager.SliderState&&gruppenView!=null&&scGroupView==null)
						{
							scGroupView = gruppenView;
							View vButton = mView.findViewById(R.id.handle_button);
							
							TapTutorial.showTutorialOrderThird(getActivity(), vButton, scGroupView,mWarenkorb, mAbschickenBt, mBezahlenBt, mBezahlenSplitBt);																	
						}
					}
				}
			});
			
			if(!mBasicRetail)
			{
				g_Produkte_adapter.setonChildClickListener(new onMySimpleCursorTreeChildClicklistener(){
					@Override
					public void onChildClick(long id/*gruppenId*/,long Id2childId) {
						FileLogger.d("BestellungFragment", "onChildClick", new Object[0]);
						//Id2childId ist in diesem Fall das Produkt mit Gangfolgen
						if(DB.checkProdukthasGangFolgen(Id2childId))
						{
							long mGangTmpId = DB.getGangTmp(id);							
							
							CProduktNameTyp pinfo = DB.ProduktNameTyp(Id2childId);						
							final FragmentManager fm = getActivity().getSupportFragmentManager();
							final GangDialog editNameDialog = GangDialog.newInstance(mGangTmpId,null,id,pinfo.mName);
							editNameDialog.show(fm, "GangDialog");					
						}
						else
						{
							showDiscountDlg(getActivity(),id,-1);
						}
					}			
				});
			}
			g_Produkte_View.setAdapter(g_Produkte_adapter);
			
			gangTv = (TextView) mView.findViewById(R.id.ProduktAuswahlGang);
			
			
			SummeTv = (TextSwitcher) mView.findViewById(R.id.ProduktAuswahlSumme);
		    SummeTv.setFactory(new ViewSwitcher.ViewFactory() {				
				@Override
				public View makeView() {
					TextView myView = new TextView(getActivity());
					myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					myView.setTypeface(myView.getTypeface(), Typeface.BOLD);
					// Sum and count text is 22 sp, or 28 sp on large and xlarge screens.
					int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;					
					switch (screenSize) {
				    case Configuration.SCREENLAYOUT_SIZE_LARGE:
				    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				    	break;
					}
					CustomFont.setFontTextView(getActivity(), myView);
					return myView;
				}
			});
			
		    CntTv = (TextSwitcher) mView.findViewById(R.id.ProduktAuswahlCnt);
		    CntTv.setFactory(new ViewSwitcher.ViewFactory() {				
				@Override
				public View makeView() {
					TextView myView = new TextView(getActivity());
					myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					myView.setTypeface(myView.getTypeface(), Typeface.BOLD);
					int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
					switch (screenSize) {
				    
				    case Configuration.SCREENLAYOUT_SIZE_LARGE:
				    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				    	break;
					}
					CustomFont.setFontTextView(getActivity(), myView);				    
					return myView;
				}
			});
		    
		 
		    ExtraSummeTv = (TextSwitcher) mView.findViewById(R.id.handle_button_summe);				
		    // The extra sum exists only in layouts that have it: 18 sp, or 28 sp on large screens.
		    if(ExtraSummeTv!=null)
			{
		    	ExtraSummeTv.setFactory(new ViewSwitcher.ViewFactory() {				
					@Override
					public View makeView() {
						TextView myView = new TextView(getActivity());
						int screenSize = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
						switch (screenSize) {
					    
					    case Configuration.SCREENLAYOUT_SIZE_LARGE:
					    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);  
					    	break;
					    default:
					    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);  	
					    }		
					    myView.setTypeface(myView.getTypeface(), Typeface.BOLD_ITALIC);
					    myView.setGravity(Gravity.RIGHT);
					    myView.setTextColor(ContextCompat.getColor(getActivity(),R.color.extra_sum_text_color));  
						return myView;
					}
				});
			}

			mSecTaxSwitch = (SwitchCompat) mView.findViewById(R.id.ProduktAuswahlSteuer);
			
			reflectSecTaxSwitch();
			
			if(mSecTaxSwitch!=null)
			{
				// mSecTaxSetting is true when the preference is "0". The tax switch is therefore
				// visible only for other values.
				if(!mSecTaxSetting)
				{
					mSecTaxSwitch.setVisibility(View.VISIBLE);
					
					mSecTaxSelection = sharedPrefs.getBoolean("secTaxSelection",false);
				    mSecTaxSwitch.setChecked(mSecTaxSelection);
				    
				    // The listener is attached only after setChecked, so restoring the saved
				    // selection does not fire secTaxClick.
				    mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);				
				}
				else
				{
					mSecTaxSwitch.setVisibility(View.GONE);
				}			
			}
			// The slider mode depends only on whether the inflated layout contains a handle.
			mSliderActive = mView.findViewById(R.id.handle)!=null;			    
			SliderManager = new CManagingSlider((MyFragmentActivity)getActivity(),this,mView,mSecTaxSwitch,g_Produkte_adapter,
					new CManagingSlider.onOpenCloseListener() {
						
						@Override
						public void onOpenCloseListener(boolean open) {
							
							  if(open)
							  {
								  // An open slider hides the course label; closing it recomputes
								  // the course.
								  switchGangTv(false);
							  }
							  else
							  {						
								 checkGang();
							  }						
						}
					},
					new CManagingSlider.onDiscountListener() {
						@Override
						public boolean onDiscountListener(long id,int position) {
							return showDiscountDlg(getActivity(), id,position);
						}
					});
			
			if(configFile.getIntValue("lineDisplayMode1") == 2)
			{
				mLayoutBuilder = DisplaySetup.initDisplay(getActivity().getApplicationContext(), DB);			
			}
			mOrderByInput = configFile.getBooleanValue("warenkorbOrderByInput");
			mLocalTaxStr = configFile.getStringValue("localTaxStr");
			// The tax value is read only when a local tax name is configured; otherwise it stays
			// null.
			if(mLocalTaxStr!=null&&mLocalTaxStr.length()>0)
			{
				mLocalTaxValue = configFile.getFloatValue("localTaxValue");			
			}
			else
			{
				mLocalTaxValue=null;
			}
			mBarCodeScannerEnabled = orderup.isBarcodeScannerEnabled(configFile);
			if(mBarCodeScannerEnabled)
			{
				mBarcodeScannerFixProductStart = configFile.getIntValue("barcodeScannerFixProductStart");
				mBarcodeScannerFixProductEnd = configFile.getIntValue("barcodeScannerFixProductEnd");
				mBarcodeScannerFixInfoLenStart = configFile.getIntValue("barcodeScannerFixInfoLenStart");
				mBarcodeScannerFixInfoLenEnd = configFile.getIntValue("barcodeScannerFixInfoLenEnd");
				mBarcodeScannerFixLastCRCSkip = configFile.getIntValue("barcodeScannerFixLastCRCSkip");
			}
			
			LoaderManager lm = getActivity().getSupportLoaderManager();	
			lm.initLoader(LOADER_SUMME_ID, null, ctx);
			lm.initLoader(LOADER_BESTELLUNG_ID, null, ctx);
			
			setHasOptionsMenu(true);

			// Retail devices (type 2) outside reorder mode build their target from the device's
			// retail target id instead of a passed-in one.
			if(auth.getGeraeteType() == 2&&!mReOrder)
			{		
				mZiel = new Bundle();	
				long defaultRetailCloudTable = auth.getGeraeteRetailZielId();
				// A non-positive retail target id resets the authentication data. It then tries
				// the stored default table, or with system type 1 a full lookup, and refreshes the
				// cloud database first in both cases.
				if(defaultRetailCloudTable>0)
				{		
					mZiel.putLong("ziel_id", defaultRetailCloudTable);
				}
				else 
				{			
					FileLogger.d("BestellungFragment", "Tisch nicht gefunden => Auth reset", new Object[0]);
	    			Authentication.resetData();			
	    			mZiel.putLong("ziel_id", defaultRetailCloudTable);
	    			FileLogger.d("BestellungFragment", "Tisch: "+defaultRetailCloudTable, new Object[0]);
	    			
	    			long defaultRetailCloudTable2= sharedPrefs.getLong("pref_Retail_default_Table", 0);
	    			FileLogger.d("BestellungFragment", "defaultRetailCloudTable: "+defaultRetailCloudTable2, new Object[0]);
	    			
	    			if(defaultRetailCloudTable2>0)
	    			{
		    			CloudSupporter supp = new CloudSupporter(getActivity().getApplicationContext());
			    		supp.onCloudDBUpdateCallback();			    				
		    			new ZielUpdateTask1().execute(defaultRetailCloudTable2);
	    			}
	    			else
	    			{
	    				int systemType = sharedPrefs.getInt("pref_systemType",0);
	    				FileLogger.d("BestellungFragment", "pref_systemType: "+systemType, new Object[0]);
	    				if(systemType == 1)
	    				{	
	    					CloudSupporter supp = new CloudSupporter(getActivity().getApplicationContext());
				    		supp.onCloudDBUpdateCallback();			    				
	    					new ZielUpdateTask2().execute();
	    				}
	    			}
				}		
				mZiel.putString("ziel_name",DB.getZielRaw(defaultRetailCloudTable));
			}
			mZielId = mZiel.getLong("ziel_id", -1);
			mSubZiel = mZiel.getInt("sub_ziel_id", -1);			
			mTisch=mZiel.getString("ziel_name");

			
			FileLogger.d("BestellungFragment", "mZielId: "+mZielId, new Object[0]);
			
			mTischNummerTv = (TextView) getActivity().findViewById(R.id.ProduktTischNummer);
			// A non-negative sub-target is appended as a letter starting at 'a' (code 97): 0 gives
			// "/a" and 2 gives "/c".
			mTischNummerTv.setText(mTisch+(mSubZiel>=0?"/"+String.valueOf(Character.toChars(97+mSubZiel)):""));			
			
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext());
			String filterEbene = getProductFilterName();
			int productLayerMode = configFile.getIntValue("productLayerMode");		
			LinearLayout mTischEbeneLay = (LinearLayout) getActivity().findViewById(R.id.ProduktEbeneLay);
			FileLogger.d("BestellungFragment", "productLayerMode: "+productLayerMode+", productFilter: "+filterEbene, new Object[0]);
			// The layer label is shown only for layer modes 0 and 2 and only when a filter name
			// exists.
			if((filterEbene!=null)&&(productLayerMode==0||productLayerMode==2))
			{
				RelativeLayout mTischNummerLay = (RelativeLayout) getActivity().findViewById(R.id.ProduktTischNummerLay);
				mTischEbeneLay.setVisibility(View.VISIBLE);
				mTischEbene = (TextView) getActivity().findViewById(R.id.ProduktEbene);
				mTischEbene.setText(filterEbene);
				// Only the server device may switch the product layer. On other devices the label
				// is display-only.
				if(supporter.isServer())
				{
					mTischNummerLay.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
												
						    List<Category> categories = new ArrayList<>();
							Cursor filterIdsC = DB.getFilterEbenen();
						    if(filterIdsC.moveToFirst())
						    {							    	
						    	do{	
						    		long id = filterIdsC.getLong(0);
						    		boolean checked = false;
						    		if(id==mFilterId)
						    		{
						    			checked = true;
						    		}						    		
						    		categories.add(new Category(id,checked,filterIdsC.getString(1)));
						    	}
						    	while(filterIdsC.moveToNext());
						    	
						    	mEbeneMenu = new CategoryDropdownMenu(getActivity(), categories,R.color.expliste_group_grau);		    	
								mEbeneMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								// The menu is 200 dp wide, for example 400 px at density 2.0. It
								// is centred under the layer label by offsetting half the label
								// width minus half the menu width, 10 px below it.
								final int widthPx = (int) (2 * 100 * getResources().getDisplayMetrics().density);
								mEbeneMenu.setWidth(widthPx);     
								mEbeneMenu.setOutsideTouchable(true);
								mEbeneMenu.setFocusable(true);										
								mEbeneMenu.showAsDropDown(mTischEbene,mTischEbene.getWidth() /2 - widthPx/2, 10);
								
								mEbeneMenu.setCategorySelectedListener(new CategoryDropdownAdapter.CategorySelectedListener() {				
									@Override
									public void onCategorySelected(int index, Category category) {
										mEbeneMenu.dismiss();
										mFilterId=(long) category.id;
										DB.setKonfigValue("filterEbeneIdLokal", String.valueOf(mFilterId),null,new ArrayList<>(Arrays.asList(Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)));
										OExtraDomainFilter.setProductFilterName(getContext(), category.category);
										mTischEbene.setText(category.category);
										// The filter keeps products with no filter (NULL or 0) as
										// well as those of the chosen layer. The trailing " AND "
										// requires this string to be prefixed to a further
										// condition.
										mFilterEbeneStr = "(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR produkte.p_filter_id="+category.id+") AND ";
										refreshAll(0);
										FragmentActivity ctx = getActivity();
										// Only a positive loader ID is restarted here. The fixed
										// loaders of this fragment all have negative IDs and are
										// left alone.
										if(mActualLoader > 0)
										{
											ctx.getSupportLoaderManager().restartLoader(mActualLoader,new Bundle(),((Bestellung)ctx).getFragmentContext());
										}
								    }
								});	
						    }	    
						}
					});
				}
			}
			else
			{
				mTischEbeneLay.setVisibility(View.GONE);
			}
			
			if (savedInstanceState != null) 
			{
				// Saved state is applied after the config file was read, so a restored course or
				// local tax overrides the configured one. checkGang then runs with the restored
				// course.
				if(savedInstanceState.containsKey("GANG_ID"))
				{
					mGangId = savedInstanceState.getLong("GANG_ID",0);
				}
				if(savedInstanceState.containsKey("GANG_NAME"))
				{
					mGangName = savedInstanceState.getString("GANG_NAME");
				}
				
				if(savedInstanceState.containsKey("LOCALTAX_NAME"))
				{
					mLocalTaxStr = savedInstanceState.getString("LOCALTAX_NAME");
				}
				
				if(savedInstanceState.containsKey("LOCALTAX_VALUE"))
				{					
					mLocalTaxValue = savedInstanceState.getFloat("LOCALTAX_VALUE");					
				}				
			}		
			checkGang();
			
			mProductIgnoreScaleList = configFile.getStringList("productIgnoreScale",",");
			mRotationHelper = new ProduktListeRotationHelper(getActivity(),new ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener() {
				
				@Override
				public List<HashMap<String, String>> getData() {					
					List<HashMap<String, String>> aList = new ArrayList<>();
					Cursor c = g_Produkte_adapter.getCursor();
					if(c.moveToFirst())
					{
						// The discount factor is (100 - Wert) / 100, so a discount of 10 turns a
						// price of 20 into 18 before rounding. Without discount info the factor is
						// 1.
						float rabatt = 1;
						if(mRabattInfo!=null)
						{
							rabatt = ((float)(100-mRabattInfo.Wert))/100;
						}
						
						do
						{							
							HashMap<String, String> map = new HashMap<>();
							map.put("anzahl", c.getString(1));
							map.put("p_name", c.getString(2));
							map.put("p_preis", PreisRunden.PRunden(c.getFloat(6)*rabatt));							
							 aList.add(map);
						 }
						 while(c.moveToNext());
					}
					else
						return null;
					// An empty basket yields null, not an empty list.
					return aList;
				}

				@Override
				public float getSum() {
					
					getSumManually();
					if(mRabattInfo!=null)
					{					
						// The same discount applies to the total: a sum of 50 with a discount of
						// 10 returns 45.
						return mSumme*(100-mRabattInfo.Wert)/100;
					}
					else
					{
						return mSumme;
					}							
				}
				
			});		

			// PAX A920/A960 terminals use the PAX service and the barcode surface view. Other
			// devices use the Sunmi scanner only if one is present.
			if((Build.MODEL.contains("A920")) || (Build.MODEL.contains("A960"))) {
				mPaxService = new PaxService();
				mBarcodeView = (SurfaceView)getActivity().findViewById(R.id.barcode_view);
			} else {
				if (SunmiScanner.hasScanner(getActivity())) {
					mScanner = new SunmiScanner(this, new SunmiScanner.OnScanListener() {
						@Override
						public void onScanListener(String code) {
							// Each scanned character is appended as its char code to a lazily
							// created sequence, which proccessBarcode then evaluates. Nothing here
							// clears it between scans.
							if(mBarcodeSequence==null)
							{
								mBarcodeSequence = new ArrayList<>();
							}

							int len = code.length();

							for(int i=0; i<len; i++) {
								mBarcodeSequence.add(Integer.valueOf(code.charAt(i)));
							}

							proccessBarcode();
						}
					});
				}
			}
			
			FileLogger.d("BestellungFragment", "onCreateView finish, time: "+((System.currentTimeMillis()-mStartTime)+"ms"), new Object[0]);			
		}
		catch(Exception e)
		{
			// Any failure during setup is logged and closes the whole activity. mView is still
			// returned and may be null if inflation did not happen.
			FileLogger.e("BestellungFragment",e);
			getActivity().finish();
		}
		
		return mView;
	}
	
}
