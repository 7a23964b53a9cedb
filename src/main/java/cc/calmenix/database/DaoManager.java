/*
 * Builds one process-wide set of data-access stores over a single SQLite connection and hands them
 * out through getters. The first call to getInstance creates the FirewallDbHelper, which opens the
 * database file and brings its schema to the current version before any store is built. Every
 * store then receives that same SQLiteDatabase, so all of them read and write through one
 * connection. Later calls ignore their Context and return the existing instance. The getters after
 * the first block return the same objects under further names, so a change made through one name
 * is seen through all of them.
 */
package cc.calmenix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.database2.ActivationStore;
import cc.calmenix.database2.AnalyDao;
import cc.calmenix.database2.AppIndexDao;
import cc.calmenix.database2.AppInfoDao;
import cc.calmenix.database2.ChannelDao;
import cc.calmenix.database2.ChannelStore;
import cc.calmenix.database2.DnsCacheStore;
import cc.calmenix.database2.EventDao;
import cc.calmenix.database2.FlowUsageStore;
import cc.calmenix.database2.GroupUserStore;
import cc.calmenix.database2.IpStore;
import cc.calmenix.database2.MessageQueueStore;
import cc.calmenix.database2.OperationStore;
import cc.calmenix.database2.PaymentDao;
import cc.calmenix.database2.PromotionStore;
import cc.calmenix.database2.RuntimeSettings;
import cc.calmenix.database2.SequenceStore;
import cc.calmenix.database2.ServiceTypeStore;
import cc.calmenix.database2.ShareDao;
import cc.calmenix.database2.SystemInfoDao;
import cc.calmenix.database2.TimerDao;
import cc.calmenix.database2.TrafficStore;
import cc.calmenix.database2.UpdateDao;
import cc.calmenix.database2.UserCounterStore;

public class DaoManager {
    /**
     * Only getInstance assigns this, and nothing resets it, so the stores and their connection
     * last for the rest of the process.
     */
    private static DaoManager instance = null;
    private AppInfoDao appDao;
    private SystemInfoDao systemInfoDao;
    /**
     * Field names do not follow the store types: this one holds an EventDao, and likewise
     * appNetDao, interceptDao, flowDao and monthDao hold a FlowUsageStore, ChannelDao,
     * ActivationStore and PromotionStore.
     */
    private EventDao ruleDao;
    private FlowUsageStore appNetDao;
    private ShareDao shareDao;
    private SequenceStore sequenceStore;
    private TrafficStore trafficStore;
    private IpStore ipStore;
    private AppIndexDao appIndexDao;
    private GroupUserStore groupUserStore;
    private ChannelStore channelStore;
    private ServiceTypeStore serviceTypeStore;
    private ChannelDao interceptDao;
    private PaymentDao paymentDao;
    private MessageQueueStore messageQueueStore;
    private ActivationStore flowDao;
    private RuntimeSettings runtimeSettings;
    private SQLiteDatabase database;// 库连接对象
    private PromotionStore monthDao;
    private OperationStore operationStore;
    private DnsCacheStore dnsCacheStore;
    private TimerDao timerDao;
    private AnalyDao analyDao;
    private UpdateDao updateDao;
    private UserCounterStore userCounterStore;

    /**
     * Runs only from getInstance. The helper constructor has already opened and migrated the file
     * when getDatabase is read, so every store is built over a connection whose schema is at the
     * helper's version. An exception thrown while opening leaves getInstance without assigning
     * instance, so the next call tries again.
     */
    private DaoManager(Context context) {
        // 数据库设置，打开连接
        dbHelper = new FirewallDbHelper(context.getApplicationContext());
        database = dbHelper.getDatabase();
        appDao = new AppInfoDao(database);
        appNetDao = new FlowUsageStore(database);
        systemInfoDao = new SystemInfoDao(database);
        messageQueueStore = new MessageQueueStore(database);
        userCounterStore = new UserCounterStore(database);
        timerDao = new TimerDao(database);
        channelStore = new ChannelStore(database);
        serviceTypeStore = new ServiceTypeStore(database);
        runtimeSettings = new RuntimeSettings(database);
        trafficStore = new TrafficStore(database);
        dnsCacheStore = new DnsCacheStore(database);
        updateDao = new UpdateDao(database);
        ipStore = new IpStore(database);
        groupUserStore = new GroupUserStore(database);
        analyDao = new AnalyDao(database);
        appIndexDao = new AppIndexDao(database);
        shareDao = new ShareDao(database);
        paymentDao = new PaymentDao(database);
        operationStore = new OperationStore(database);
        sequenceStore = new SequenceStore(database);
        // ChannelDao is the only store here that also takes the Context.
        interceptDao = new ChannelDao(context, database);
        flowDao = new ActivationStore(database);
        monthDao = new PromotionStore(database);
        ruleDao = new EventDao(database);
    }

    /**
     * The class-level lock makes concurrent first calls build only one instance. Only the
     * application context is passed on, so no Activity given here is kept. The argument of any
     * later call is not used.
     */
    public synchronized static DaoManager getInstance(Context context) {
        if ((instance == null)) {
            instance = new DaoManager(context);
        }
        return instance;
    }

    public final AppInfoDao getAppDao() {
        return appDao;
    }

    public final FlowUsageStore getAppNetDao() {
        return appNetDao;
    }

    public final SystemInfoDao getSystemInfoDao() {
        return systemInfoDao;
    }

    public final MessageQueueStore getMessageQueueStore() {
        return messageQueueStore;
    }

    public final UserCounterStore getUserCounterStore() {
        return userCounterStore;
    }

    public final ServiceTypeStore getServiceTypeStore() {
        return serviceTypeStore;
    }

    public final TimerDao getTimerDao() {
        return timerDao;
    }

    public final ChannelStore getChannelStore() {
        return channelStore;
    }

    public final RuntimeSettings getRuntimeSettings() {
        return runtimeSettings;
    }

    /**
     * Returns the TrafficStore despite the Main name.
     */
    public final TrafficStore getMainDao() {
        return trafficStore;
    }

    public final DnsCacheStore getDnsCacheStore() {
        return dnsCacheStore;
    }

    public final UpdateDao getUpdateDao() {
        return updateDao;
    }

    public final IpStore getIpStore() {
        return ipStore;
    }

    public final GroupUserStore getGroupUserStore() {
        return groupUserStore;
    }

    public final AnalyDao getAnalyDao() {
        return analyDao;
    }

    public final AppIndexDao getAppIndexDao() {
        return appIndexDao;
    }

    public final ShareDao getShareDao() {
        return shareDao;
    }

    public final PaymentDao getPaymentDao() {
        return paymentDao;
    }

    public final OperationStore getOperationStore() {
        return operationStore;
    }

    public final SequenceStore getSequenceStore() {
        return sequenceStore;
    }

    public final ChannelDao getInterceptDao() {
        return interceptDao;
    }

    /**
     * Also returned by getHelpDao.
     */
    public final ActivationStore getFlowDao() {
        return flowDao;
    }

    /**
     * Also returned by getPromotionDao.
     */
    public final PromotionStore getMonthDao() {
        return monthDao;
    }

    /**
     * Also returned by getFDao2.
     */
    public final EventDao getRuleDao() {
        return ruleDao;
    }


    /**
     * Only assigned in the constructor; the stores use the connection it returned rather than the
     * helper itself.
     */
    private FirewallDbHelper dbHelper;

    // The same stores under the names their callers use.
    public final AppIndexDao getPackageRecordDao() {
        return appIndexDao;
    }

    /**
     * Both this and getPackageHistoryDao return the single ChannelDao kept in interceptDao, so
     * they share any state it holds.
     */
    public final ChannelDao getPendingAppDao() {
        return interceptDao;
    }

    public final ChannelDao getPackageHistoryDao() {
        return interceptDao;
    }

    /**
     * getHDao2 and getPackageDao both return the one OperationStore.
     */
    public final OperationStore getHDao2() {
        return operationStore;
    }

    public final OperationStore getPackageDao() {
        return operationStore;
    }

    public final IpStore getIpRecordDao() {
        return ipStore;
    }

    public final AnalyDao getDDao() {
        return analyDao;
    }

    public final SequenceStore getBDao() {
        return sequenceStore;
    }

    public final PromotionStore getPromotionDao() {
        return monthDao;
    }

    /**
     * getMessageStore and getQueryDao return the same MessageQueueStore as getMessageQueueStore.
     */
    public final MessageQueueStore getMessageStore() {
        return messageQueueStore;
    }

    public final MessageQueueStore getQueryDao() {
        return messageQueueStore;
    }

    public final ShareDao getRDao() {
        return shareDao;
    }

    public final ServiceTypeStore getServiceTypeDao() {
        return serviceTypeStore;
    }

    /**
     * getChannelDao and getCDao return the ChannelStore, not the ChannelDao that getPendingAppDao
     * returns.
     */
    public final ChannelStore getChannelDao() {
        return channelStore;
    }

    public final ChannelStore getCDao() {
        return channelStore;
    }

    /**
     * This and the six getters that follow all return the RuntimeSettings instance that
     * getRuntimeSettings also gives.
     */
    public final RuntimeSettings getLDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getRestrictionDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getConfigDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getNotifyConfigDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getSettingsDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getPromotionInfoDao() {
        return runtimeSettings;
    }

    public final RuntimeSettings getLanguageDao() {
        return runtimeSettings;
    }

    public final PaymentDao getPendingNotifyDao() {
        return paymentDao;
    }

    public final GroupUserStore getAppEntryDao() {
        return groupUserStore;
    }

    public final ActivationStore getHelpDao() {
        return flowDao;
    }

    public final EventDao getFDao2() {
        return ruleDao;
    }

    public final TimerDao getSyncTimeDao() {
        return timerDao;
    }

    /**
     * This and the four getters after it return the UserCounterStore that getUserCounterStore also
     * gives.
     */
    public final UserCounterStore getAccountDao() {
        return userCounterStore;
    }

    public final UserCounterStore getGDao() {
        return userCounterStore;
    }

    public final UserCounterStore getUserDao() {
        return userCounterStore;
    }

    public final UserCounterStore getAccountInfoDao() {
        return userCounterStore;
    }

    public final UserCounterStore getQuotaDao() {
        return userCounterStore;
    }
}
