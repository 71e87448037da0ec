/*
 * Base class for domain data operators, holding a local DAO of type T together with the shared
 * executor, a Gson instance and a main-thread Handler. It captures the RequestManager and
 * DaoFactory singletons when it is constructed. Subclasses run work on the pool and use uiHandler
 * to deliver results on the UI thread.
 */
package fr.sybenex.bewellconnect.zbase.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.ClearableDao;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.util.Date;
import java.util.concurrent.ExecutorService;

public class BaseDaoOperator<T> {

	public static final String TAG = "DaoOperator";

	protected Context context;
	protected T dao;
	protected Gson gson;
	protected Handler uiHandler;
	protected ExecutorService threadPool;
	protected RequestManager service;
	protected DaoFactory daoFactory;

	public BaseDaoOperator(Context context, T dao, ExecutorService pool) {
		this.context = context;
		this.service = RequestManager.Instance;

		this.dao = dao;
		threadPool = pool;
		gson = new Gson();
		// Bound to the main looper, so Runnables posted from pool threads run on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper());

		daoFactory = DaoFactory.getFactory();
	}

	public void cleanUp() {
		// Clears stored data only when the DAO implements ClearableDao; for any other DAO type
		// this does nothing.
		if (dao instanceof ClearableDao) {
			((ClearableDao) dao).deleteAll();
		}
	}

	public String formatDate(Date date) {
		return DateUtils2.formatDate(date);
	}

	public String getCurrentProfileId() {
		// Reads through the static Dao registry, so Dao.init or Dao.initMock must have run and a
		// current profile must exist; otherwise this throws a NullPointerException.
		return Dao.profile().getCurrentProfile().getId();
	}

	public T localDao() {
		return dao;
	}

}
