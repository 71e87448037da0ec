/*
 * Process-wide registry that creates the app's data operators and hands them out through static
 * accessors. init builds most of the operators on the application's shared executor. initMock
 * builds the same set on its own single-thread executor and records that it owns it. dashboard,
 * questionaire and summary are created lazily on first access from the application context rather
 * than from the context passed to init. Each accessor dereferences instance, so init or initMock
 * must be called before any of them, and destroy followed by init rebuilds everything.
 */
package fr.sybenex.bewellconnect.zbase.data;

import android.content.Context;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.auth.data.dao.AuthDaoOperator;
import fr.sybenex.bewellconnect.babyscale.requests.BabyScaleDataOperator;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao.CheckupDaoOperator;
import fr.sybenex.bewellconnect.dashboard.data.dao.DashboardDaoOperator;
import fr.sybenex.bewellconnect.download.links.LinksOperator;
import fr.sybenex.bewellconnect.mycoach.data.dao.CoachDaoOperator;
import fr.sybenex.bewellconnect.myecg.data.operator.EcgDataOperator;
import fr.sybenex.bewellconnect.mygluco.data.operators.GlucoOperator;
import fr.sybenex.bewellconnect.myoxy.data.dao.OxyDaoOperator;
import fr.sybenex.bewellconnect.myscale.data.dao.ScaleDaoOperator;
import fr.sybenex.bewellconnect.mytensio.data.dao.TensioDaoOperator;
import fr.sybenex.bewellconnect.mythermo.data.dao.TermoDaoOperator;
import fr.sybenex.bewellconnect.realytics.metrics.RealyticsOperator;
import fr.sybenex.bewellconnect.scoring.storage.questionnaire.QuestionnaireOperator;
import fr.sybenex.bewellconnect.settings.store.SettingsDaoOperator;
import fr.sybenex.bewellconnect.profile.operator.ProfileDataOperator;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dao {

	/**
	 * Null until init or initMock runs, and set back to null by destroy.
	 */
	private static Dao instance;

	private ExecutorService pool;
	/**
	 * True only after initMock, which creates its own pool; init borrows the application executor,
	 * so destroy leaves that executor running.
	 */
	private boolean ownsPool;

	private LocalDao localDao;
	private TensioDaoOperator tensio;
	private TermoDaoOperator termo;
	private ProfileDataOperator profile;
	private AuthDaoOperator auth;
	private OxyDaoOperator oxyDaoOperator;
	private ScaleDaoOperator scaleDaoOperator;
	private CoachDaoOperator coachDaoOperator;
	private LinksOperator accountDaoOperator;
	private GlucoOperator glucoDaoOperator;
	private CheckupDaoOperator checkupDaoOperator;
	private EcgDataOperator ecgDaoOperator;
	private DashboardDaoOperator dashboard;
	private SummaryDaoOperator summaryDaoOperator;
	private QuestionnaireOperator questionnaire;
	private SettingsDaoOperator settingsDaoOperator;
	private BabyScaleDataOperator babyScaleDaoOperator;
    private RealyticsOperator realyticsDaoOperator;

	private Dao() {
	}

	public static LinksOperator account() {
		return instance.accountDaoOperator;
	}

	/**
	 * Builds a new array on each call, and building it triggers lazy creation of the dashboard and
	 * questionnaire operators.
	 */
	public static BaseDaoOperator[] allDataOperators() {
		return instance.getAllDao();
	}

	public static AuthDaoOperator auth() {
		return instance.auth;
	}

	public static BabyScaleDataOperator babyScale(){
		return instance.babyScaleDaoOperator;
	}

	public static CheckupDaoOperator checkup() {
		return instance.checkupDaoOperator;
	}

	public static CoachDaoOperator coach() {
		Logs.d("thread", "main thread? " + (Looper.myLooper() == Looper.getMainLooper()));
		return instance.coachDaoOperator;
	}

	public static DashboardDaoOperator dashboard() {
		// Created on first request using the application instance and the shared pool, not the
		// context given to init.
		if (instance.dashboard == null) {
			instance.dashboard = new DashboardDaoOperator(BWCApp.getApp(), instance.pool);
		}
		return instance.dashboard;
	}

	public static void destroy() {
		// Shuts down the private executor created by initMock, then drops the reference; the next
		// init or initMock builds every operator again.
		if (instance != null && instance.ownsPool) {
			instance.pool.shutdown();
		}
		instance = null;
	}

	public static EcgDataOperator ecg() {
		return instance.ecgDaoOperator;
	}

	private BaseDaoOperator[] getAllDao() {
		// Holds 14 operators; checkup, babyScale and summary are not included, so callers that
		// loop over this array skip them.
		return new BaseDaoOperator[]{tensio(), dashboard(), termo(), profile(), oxyDaoOperator, questionaire(), auth(), scale(), coach(), account(), settings(), gluco(), ecg(), realytics()};
	}

	public static GlucoOperator gluco() {
		return instance.glucoDaoOperator;
	}

	public static void init(Context context) {
		// Does nothing if an instance already exists, including one built by initMock; call
		// destroy first to switch between them.
		if (instance == null) {
			instance = new Dao();
			instance.initAllDao(context);
		}
	}

	private void initAllDao(Context context) {
		// The pool comes from the application object and not from the context argument, and
		// ownsPool stays false.
		pool = ((BWCApp) BWCApp.getAppContext()).getExecutor();

		// On a fresh Dao every null check passes, because init calls this method only right after
		// constructing the instance.
		if (localDao == null) {
			localDao = new LocalDao(context);
		}

		if (auth == null) {
			auth = new AuthDaoOperator(context, pool);
		}

		if (tensio == null) {
			tensio = new TensioDaoOperator(context, pool);
		}

		if (termo == null) {
			termo = new TermoDaoOperator(context, pool);
		}

		if (profile == null) {
			profile = new ProfileDataOperator(context, pool);
		}

		if (oxyDaoOperator == null) {
			oxyDaoOperator = new OxyDaoOperator(context, pool);
		}

		if (scaleDaoOperator == null) {
			scaleDaoOperator = new ScaleDaoOperator(context, pool);
		}

		if (coachDaoOperator == null) {
			coachDaoOperator = new CoachDaoOperator(context, pool);
		}
		if (accountDaoOperator == null) {
			accountDaoOperator = new LinksOperator(context, pool);
		}

		if (glucoDaoOperator == null) {
			glucoDaoOperator = new GlucoOperator(context, pool);
		}

		if (checkupDaoOperator == null) {
			checkupDaoOperator = new CheckupDaoOperator(context, pool);
		}
		if (ecgDaoOperator == null) {
			ecgDaoOperator = new EcgDataOperator(context, pool);
		}

		if (settingsDaoOperator == null) {
			// instance.pool is the same as pool here only because init assigns instance before
			// calling initAllDao.
			settingsDaoOperator = new SettingsDaoOperator(context, instance.pool);
		}

		if (babyScaleDaoOperator == null) {
			babyScaleDaoOperator = new BabyScaleDataOperator(context, instance.pool);
		}

        if (realyticsDaoOperator == null) {
            realyticsDaoOperator = new RealyticsOperator(context, instance.pool);
        }
	}

	private void initAllDaoMock(Context context) {
	    // A single worker runs submitted tasks one at a time in the order they were submitted.
	    pool = Executors.newFixedThreadPool(1);
	    ownsPool = true;

		if (localDao == null) {
			localDao = new LocalDao(context);
		}

		if (auth == null) {
			auth = new AuthDaoOperator(context, pool);
		}

		if (tensio == null) {
			tensio = new TensioDaoOperator(context, pool);
		}

		if (termo == null) {
			termo = new TermoDaoOperator(context, pool);
		}

		if (profile == null) {
			profile = new ProfileDataOperator(context, pool);
		}

		if (oxyDaoOperator == null) {
			oxyDaoOperator = new OxyDaoOperator(context, pool);
		}

		if (scaleDaoOperator == null) {
			scaleDaoOperator = new ScaleDaoOperator(context, pool);
		}
		if (coachDaoOperator == null) {
			coachDaoOperator = new CoachDaoOperator(context, pool);
		}
		if (accountDaoOperator == null) {
			accountDaoOperator = new LinksOperator(context, pool);
		}

		if (glucoDaoOperator == null) {
			glucoDaoOperator = new GlucoOperator(context, pool);
		}

		if (checkupDaoOperator == null) {
			checkupDaoOperator = new CheckupDaoOperator(context, pool);
		}
		if (ecgDaoOperator == null) {
			ecgDaoOperator = new EcgDataOperator(context, pool);
		}
        if (realyticsDaoOperator == null) {
            realyticsDaoOperator = new RealyticsOperator(context, instance.pool);
        }
		// These instance.* fields are this object's own fields, since initMock assigns instance
		// before calling this method.
		if (instance.settingsDaoOperator == null) {
			instance.settingsDaoOperator = new SettingsDaoOperator(context, instance.pool);
		}

		if (instance.babyScaleDaoOperator == null) {
			instance.babyScaleDaoOperator = new BabyScaleDataOperator(context, instance.pool);
		}
	}

	public static void initMock(Context context) {
		// Like init, does nothing once an instance exists, so a later init or initMock call cannot
		// replace it without destroy.
		if (instance == null) {
			instance = new Dao();
			instance.initAllDaoMock(context);
		}
	}

	public static LocalDao localDao() {
		return instance.localDao;
	}

	public static OxyDaoOperator oxy() {
		return instance.oxyDaoOperator;
	}

	public static ProfileDataOperator profile() {
		return instance.profile;
	}

	public static QuestionnaireOperator questionaire() {
		// Lazy, like dashboard: built on first access with the application instance and the shared
		// pool.
		if (instance.questionnaire == null) {
			instance.questionnaire = new QuestionnaireOperator(BWCApp.getApp(), instance.pool);
		}
		return instance.questionnaire;
	}

    public static RealyticsOperator realytics() {
        return instance.realyticsDaoOperator;
    }

	public static ScaleDaoOperator scale() {
		return instance.scaleDaoOperator;
	}

	public static SettingsDaoOperator settings() {
		return instance.settingsDaoOperator;
	}

	public static SummaryDaoOperator summary() {
		// Created on first access and not listed in allDataOperators, so it exists only after
		// something calls summary().
		if (instance.summaryDaoOperator == null) {
			instance.summaryDaoOperator = new SummaryDaoOperator(BWCApp.getApp(), instance.pool);
		}
		return instance.summaryDaoOperator;
	}

	public static TensioDaoOperator tensio() {
		return instance.tensio;
	}

	public static TermoDaoOperator termo() {
		return instance.termo;
	}

}
