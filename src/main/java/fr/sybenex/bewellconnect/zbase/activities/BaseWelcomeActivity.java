/*
 * Splash screen for a device module: it reads a background, an icon and a next activity from its
 * intent extras, shows them full screen for three seconds with Back disabled, then starts the next
 * activity and finishes. getArgsFromModule and ScreenArgsBuilder produce those extras from a
 * Module value. Brand views are adjusted by build flavor, and the pending navigation is cancelled
 * if the activity is destroyed first.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myecg.activities.EcgTutorialActivity;
import fr.sybenex.bewellconnect.myoxy.activities.OxyPrecautionsOfUseActivity;
import fr.sybenex.bewellconnect.myscale.activities.ScaleTutorialActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioFirstTutorialActivity;
import fr.sybenex.bewellconnect.mythermo.activities.TermoModelTutorialActivity;

public class BaseWelcomeActivity extends BaseActivity
{
	/**
	 * Key for the background set through setBackgroundRes, which initData reads back.
	 */
	private static final String KEY_BKG_NEW = "key_bg";

    private static final String KEY_SUB_MODULE_NAME = "sub_module_name";
    private static final String KEY_WELLCOME_ICON = "welcome_icon";
	private static final String KEY_NEXT_ACTIVITY = "next_activity";
	private static final String KEY_BTN_NAME = "btn_name";
	private static final String KEY_BG = "bg";

	/**
	 * Cleared while the timed navigation is pending so Back cannot leave the splash early.
	 */
	private boolean backEnabled = true;
	private static final int DEFAULT_BTN_NAME_RES = R.string.general_enter;

	/**
	 * Delay in milliseconds before the next activity is opened.
	 */
	private static final int TIME_VIEW_SPLASH = 3000;

    private Class nextActivityClass;

	/**
	 * Created together with the activity on the main thread, so the posted navigation runs on the
	 * UI thread.
	 */
	private final Handler navigationHandler = new Handler();

	/*
	   Bundle
	 */

	public static class ScreenArgsBuilder
	{
		public int btnNameRes;
		public int backgroundRes;
		public int welcomeIconRes;
		public int splashBgRes;
        public int subModuleNameRes;
		public Class nextActivity;

		/**
		 * Resources left at 0 are still written, except splashBgRes, which is stored only when
		 * non-zero; a btnNameRes of 0 becomes general_enter. For example a builder with only
		 * setBackgroundRes called yields that background, icon 0, general_enter and a null next
		 * activity.
		 */
		public Bundle build()
		{
			Bundle b = new Bundle();
			if (splashBgRes != 0)
			{
				b.putInt(KEY_BG, splashBgRes);
			}

			b.putInt(KEY_BKG_NEW, backgroundRes);
			b.putInt(KEY_WELLCOME_ICON, welcomeIconRes);
            b.putInt(KEY_BTN_NAME, btnNameRes == 0 ? DEFAULT_BTN_NAME_RES : btnNameRes);
            b.putInt(KEY_SUB_MODULE_NAME, subModuleNameRes);
			b.putSerializable(KEY_NEXT_ACTIVITY, nextActivity);

			return b;
		}

		public ScreenArgsBuilder setBackgroundRes(int pBackgroundRes)
		{
			backgroundRes = pBackgroundRes;
			return this;
		}

		public ScreenArgsBuilder setNextActivity(Class pNextActivity)
		{
			nextActivity = pNextActivity;
			return this;
		}

		public ScreenArgsBuilder setWelcomeIconRes(int pWelcomeIconRes)
		{
			welcomeIconRes = pWelcomeIconRes;
			return this;
		}

		public ScreenArgsBuilder setSubModuleNameRes(int subModuleNameRes)
		{
			this.subModuleNameRes = subModuleNameRes;
			return this;
		}
	}

	public static Bundle getArgsFromModule(Module pModule)
	{
		ScreenArgsBuilder b = new ScreenArgsBuilder();

		// Each listed module sets a background, an icon, a next activity and a label; some go to a
		// tutorial or precautions screen, others straight to the module's mainActivity. A module
		// without a case gets a bundle with zero resources and a null next activity.
		switch (pModule)
		{
			case OXY:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_oxy).setWelcomeIconRes(R.drawable.ic_oxy_welcome)
				 .setNextActivity(OxyPrecautionsOfUseActivity.class).setSubModuleNameRes(R.string.app_english_oxy);
				break;
			}
			case TERMO:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_termo).setWelcomeIconRes(R.drawable.ic_termo_welcome)
				 .setNextActivity(TermoModelTutorialActivity.class).setSubModuleNameRes(R.string.app_english_termo);
				break;
			}
			case TENSIO:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_tensio).setWelcomeIconRes(R.drawable.ic_splash_tensio)
				 .setNextActivity(TensioFirstTutorialActivity.class).setSubModuleNameRes(R.string.general_tensio);
				break;
			}
			case SCALE:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_scale).setWelcomeIconRes(R.drawable.ic_scale_welcome)
				 .setNextActivity(ScaleTutorialActivity.class).setSubModuleNameRes(R.string.app_english_scale);
				break;
			}
			case NUTRISCALE:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_nutriscale).setWelcomeIconRes(R.drawable.ic_splash_nutriscale)
				 .setNextActivity(pModule.mainActivity).setSubModuleNameRes(R.string.nutriscale_label);
				break;
			}
			case ECG:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_ecg).setWelcomeIconRes(R.drawable.ic_ecg_welcome)
				 .setNextActivity(EcgTutorialActivity.class).setSubModuleNameRes(R.string.ecg);
				break;
			}
			case GLUCO:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_gluco).setWelcomeIconRes(R.drawable.ic_gluco_welcome)
				 .setNextActivity(pModule.mainActivity).setSubModuleNameRes(R.string.gluco);
				break;
			}
			case COACH:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_couch).setWelcomeIconRes(R.drawable.ic_coach_welcome)
				 .setNextActivity(pModule.mainActivity).setSubModuleNameRes(R.string.app_english_coach);
				break;
			}
			case BABYSCALE:
			{
				b.setBackgroundRes(R.drawable.bkg_splash_baby_scale).setWelcomeIconRes(R.drawable.bkg_scale_goals_weight)
				 .setNextActivity(pModule.mainActivity).setSubModuleNameRes(R.string.babyscale_label);
				break;
			}
		}

		return b.build();
	}

	/*
	   Methods
	 */

	@Override
	public void onBackPressed()
	{
		// While disabled, Back is ignored instead of finishing the screen.
		if (backEnabled)
		{
			super.onBackPressed();
		}
	}

	/*
	   Activity overrides
	 */

	@Override
	protected int getLayoutId()
	{
		return R.layout.base_activity_welcome;
	}

	@Override
	protected void onDestroy()
	{
		// Drops the pending navigation so it cannot start an activity after this one is gone.
		navigationHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initData()
	{
		super.initData();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without extras the screen keeps its default look, Back stays enabled and no navigation
		// is scheduled.
		if (getIntent().getExtras() != null)
		{
			viewHolder.getViewGroup(R.id.lay_container)
			          .setBackgroundResource(getIntent().getExtras().getInt(KEY_BKG_NEW));
			backEnabled = false;
			// Scheduling before nextActivityClass is assigned works because the runnable reads the
			// field only when it runs three seconds later.
			startDelayedNavigation();
			nextActivityClass = (Class) getIntent().getExtras().getSerializable(KEY_NEXT_ACTIVITY);
			viewHolder.getImageView(R.id.img_icon_first).setImageResource(getIntent().getExtras().getInt(KEY_WELLCOME_ICON));
		}

        // Only the CESAREPOZZO flavor swaps in the white logo.
        if(BuildFlavor.checkFlavor("CESAREPOZZO"))
            viewHolder.getImageView(R.id.img_company_logo).setImageResource(R.drawable.ic_logo_white);

        // The brand layout stays visible only in the KOVERS flavor.
        if(!BuildFlavor.checkFlavor("KOVERS"))
            viewHolder.getLinearLayout(R.id.lay_brand).setVisibility(View.GONE);
    }


    private void startDelayedNavigation()
	{
		viewHolder.getImageView(R.id.img_icon_first).setVisibility(View.VISIBLE);
		navigationHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(new Intent(BaseWelcomeActivity.this, nextActivityClass));
				// Finishing removes the splash, so Back from the next screen does not return here.
				finish();
			}
		}, TIME_VIEW_SPLASH);
	}
}
