/*
 * Test screen that gives each market query its own button and result text view, and binds to the
 * passport service so its proxy can be handed to Portal. onCreate loads the layout, starts the
 * binding and then calls each get* method; those only attach click listeners, so nothing is
 * fetched until a button is pressed. Each press sends one asynchronous Query call with fixed
 * arguments. Its callback then builds either the result rows or an error line and posts it to the
 * matching TextView through runOnUiThread. onDestroy releases the binding, and the passport proxy
 * lives in a static field that every instance of the activity shares.
 */
package com.selnolix.market.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.ICategoryCallback;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.commodity.ICommoditySingleCallback;
import com.selnolix.market.v5.data.commodity.ICommoditySummaryCallback;
import com.selnolix.market.v5.data.entry.EntryPool;
import com.selnolix.market.v5.data.entry.EntryRes;
import com.selnolix.market.v5.data.entry.EntryType;
import com.selnolix.market.v5.data.entry.IEntryCallback;
import com.selnolix.market.v5.data.ranking.IRankingCallback;
import com.selnolix.market.v5.data.ranking.RankingPool;
import com.selnolix.market.v5.data.ranking.RankingRes;
import com.selnolix.market.v5.data.search.ISearchCallback;
import com.selnolix.market.v5.data.search.ISearchKeyCallback;
import com.selnolix.market.v5.data.search.SearchKeyRes;
import com.selnolix.market.v5.data.special.ISpecialCallback;
import com.selnolix.market.v5.data.special.SpecialRes;
import com.selnolix.passport.service.UserInfo;

import java.util.List;

/**
 * Extends Activity directly, so findViewById and runOnUiThread come from the platform base class,
 * and every view id used below must exist in the portal_test layout.
 */
public class PortalTest extends Activity
{
    /**
     * Static, so one value is shared by all PortalTest instances and outlives any single activity;
     * it is written only in the two connection callbacks and read only when it is passed to
     * Portal.setPassport.
     */
    private static UserInfo mPerson;
    
    /**
     * Action of the passport service; bindPortal's Intent names it with the passport's package.
     */
    private static String ACTION = "com.selnolix.passport.service.USERINFO_SERVICE";

    /**
     * Runs once per activity instance; when the activity is recreated, onDestroy unbinds and this
     * method binds and wires every listener again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before every get* call below: each one looks up its button with findViewById,
        // which returns null without the inflated layout, and the following setOnClickListener
        // would then throw.
        setContentView(R.layout.portal_test);
        
        // The connection arrives later on the main thread through mServiceConnection, so a button
        // pressed very quickly can start its query before Portal.setPassport has been called.
        bindPortal(this);
        
        /*******************业务逻辑接口******************************************/
        
        getEntry(EntryPool.Entry_Recommend);

        // Like every get* call here, this captures its argument in a listener, so each press of
        // the button repeats exactly the same request; no text view shows anything until then.
        getCategory(CategoryPool.Category_APP);
        
        // The id is a plain string forwarded unchanged to Query.commodity_summary, whose
        // documentation ties it to the same kind of id that category takes.
        getCommoditySummary("7");
        
        getRanking(RankingPool.Rank_DownloadNum);
        
        // The keyword is sent as written, and getSearch pairs it with start index 1 and at most 12
        // results.
        getSearch("QQ");
        
        // Hot keywords take no id; only the paging values 1 and 10 inside getSearchKey shape this
        // request.
        getSearchKey();
        
        getSpecial("24");
        
        // getSingle looks a commodity up by id and getPackageName below looks one up by package
        // name; both use ICommoditySingleCallback and format the result in the same way.
        getSingle("1094");
        
        getPackageName("cn.gmw.tv");
        
        /*******************业务逻辑接口******************************************/
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Runs even when the binding never succeeded; unbindPortal absorbs the exception that
        // unbindService throws for a connection that is not registered, so destroy still
        // completes.
        unbindPortal(this);
    }
    
    /**
     * The same reference must reach both bindService and unbindService, which is why it is a field
     * and not created inside bindPortal; each activity instance has its own.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        // Called on the main thread once the passport service is bound; it may be called again
        // after the service process restarts, and each call replaces mPerson and the passport
        // given to Portal.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            
            try
            {
                // asInterface returns the local object when the service runs in this process, and
                // otherwise wraps the binder in a proxy whose calls go across processes.
                mPerson = UserInfo.Stub.asInterface(service);
                
                // Portal receives the proxy only after asInterface has succeeded; if anything
                // above throws, this call is skipped for this connection.
                Portal.setPassport(mPerson);
            }
            catch (NoClassDefFoundError e)
            {
                // NoClassDefFoundError is an Error rather than an Exception, so the catch below
                // would not stop it; catching it here keeps a missing class from crashing the
                // callback.
                e.printStackTrace();
            }
            catch (Exception e)
            {
                // Any other failure is only printed; the activity keeps running, and the queries
                // carry on without a passport from this connection.
                e.printStackTrace();
            }
            
        }
        
        // Called when the service process dies. The binding stays registered, so unbindPortal in
        // onDestroy still releases it; the proxy is dead until onServiceConnected comes again.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the static field is cleared; Portal.setPassport is not called here, so Portal
            // still holds the proxy it was given in onServiceConnected.
            mPerson = null;
        }
    };
    
    /**
     * Whatever context is passed, the binding always uses this activity's mServiceConnection;
     * onCreate passes the activity itself, and unbindPortal must receive the same context to undo
     * it.
     */
    public void bindPortal(Context c)
    {
        Intent i = new Intent();
        
        i.setAction(ACTION);
        // Naming the package makes the intent explicit, which bindService requires for services on
        // newer Android releases; the action alone would not be accepted there.
        i.setPackage("com.selnolix.passport");
        
        // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while bound.
        // If no matching service exists, bindService returns false and onServiceConnected never
        // runs.
        c.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void unbindPortal(Context c)
    {
        try
        {
            // unbindService throws IllegalArgumentException when this connection was never
            // registered, for example after a failed bind or a second unbind; the catch turns that
            // into a printed stack trace.
            c.unbindService(mServiceConnection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    final private String FLASH_PATH = "/data/app";
    
    final private String PKG_PATH = "/data/data/cache/pkg.xml";
    
    /**
     * Wires btnEntry so that each press asks Query.entry for the entries under entry_id and lists
     * them in showEntry; a press before any answer arrives starts a second request, and whichever
     * answers last fills the view.
     */
    private void getEntry(final String entry_id)
    {
        Button btnEntry = (Button)findViewById(R.id.btnEntry);
        
        // Declared final because the anonymous listener and the Runnables below capture it; the
        // same pattern holds in every get* method.
        final TextView textEntry = (TextView)findViewById(R.id.showEntry);
        
        btnEntry.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Query.entry constructs a new EntryThread for each call and starts it, so this
                // returns at once and the result comes back through the callback methods below.
                Query.entry(PortalTest.this, entry_id, new IEntryCallback()
                {
                    
                    // Left empty; this screen only shows text, so png notifications change nothing
                    // on it.
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    // Always answers false; the activity keeps no cancelled state, not even after
                    // onDestroy, so it never reports itself as interrupted.
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        // runOnUiThread runs the Runnable at once when already on the main thread
                        // and posts it otherwise, so the TextView is only touched on the thread
                        // that owns it.
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Shows the code and the description joined by a bar; for
                                    // example, ret -1 with errDes "timeout" gives
                                    // "errCode=-1|timeout".
                                    textEntry.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void data(final String entry_id, final List<EntryRes> res)
                    {
                        // The entry_id shown here is the callback's own parameter, which hides the
                        // method argument of the same name, so the header shows the id that the
                        // query reports back.
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The whole text is built before setText runs, so an exception
                                    // partway through, such as a null res, leaves the view showing
                                    // its previous content instead of half a list.
                                    StringBuilder sb = new StringBuilder();
                                    
                                    sb.append("entry_id=" + entry_id);
                                    sb.append("\n");
                                    
                                    for (EntryRes entryRes : res)
                                    {
                                        // Each row reads as position, five spaces, name, then
                                        // identification and type in parentheses, for example "3
                                        // Name(id:type)" followed by the bracket part for app
                                        // rows.
                                        sb.append(entryRes.mPosition);
                                        sb.append("     ");
                                        sb.append(entryRes.mName);
                                        sb.append("(" + entryRes.mIdentification + ":" + entryRes.mType + ")");
                                        
                                        // Only these two entry types get a bracket with the
                                        // package name, download URL and MD5, each pair separated
                                        // by " - - "; every other type stops after the
                                        // parentheses.
                                        if (entryRes.mType == EntryType.PARTNER_APP || entryRes.mType == EntryType.NORMAL_APP)
                                        {
                                            sb.append("[");
                                            sb.append(entryRes.mPackageName);
                                            sb.append(" - - ");
                                            sb.append(entryRes.mAppURL);
                                            sb.append(" - - ");
                                            sb.append(entryRes.mAppMD5);
                                            sb.append("]");
                                        }
                                        
                                        sb.append("\n");
                                    }
                                    
                                    textEntry.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same wiring as getEntry, but the request asks Query.category for the categories under
     * categoryId, starting at index 1 and returning at most 15.
     */
    private void getCategory(final String categoryId)
    {
        Button btnCategory = (Button)findViewById(R.id.btnCategory);
        
        final TextView textCategory = (TextView)findViewById(R.id.showCategory);
        
        btnCategory.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The arguments 1 and 15 are the start index and the maximum item count in
                // Query.category's order.
                Query.category(PortalTest.this, categoryId, 1, 15, new ICategoryCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void data(final CategoryRes res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // getCategory() supplies the count, and getCategory(i)
                                    // supplies each row; the output has one "id=<id> |
                                    // name=<name>" line per category.
                                    for (int i = 0; i < res.getCategory().size(); i++)
                                    {
                                        sb.append("id=");
                                        sb.append(res.getCategory(i).getID());
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(res.getCategory(i).getName());
                                        sb.append("\n");
                                    }
                                    
                                    // An empty category list leaves the view blank instead of
                                    // showing a message.
                                    textCategory.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The same error format as the other buttons, written into
                                    // showCategory.
                                    textCategory.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnCommodity to list the commodities under commodityId, starting at index 1 and
     * returning at most 15; the summary callback delivers a CategoryRes, and the rows are read
     * from its commodity list rather than its categories.
     */
    private void getCommoditySummary(final String commodityId)
    {
        Button button = (Button)findViewById(R.id.btnCommodity);
        
        final TextView text = (TextView)findViewById(R.id.showCommodity);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The id goes unchanged into Query.commodity_summary, which constructs and starts
                // a CommoditySummaryThread for the press.
                Query.commodity_summary(PortalTest.this, commodityId, 1, 15, new ICommoditySummaryCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void data(final com.selnolix.market.v5.data.category.CategoryRes res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // Each line uses the commodity's mAppID and mAppName, for
                                    // example "id=12 | name=Example".
                                    for (int i = 0; i < res.getCommodity().size(); i++)
                                    {
                                        sb.append("id=");
                                        sb.append(res.getCommodity(i).mAppID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(res.getCommodity(i).mAppName);
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnDataRanking to fetch a ranking; with start index 1 and at most 5 items, a full
     * answer fills at most five lines in showDataRanking.
     */
    private void getRanking(final String rankingId)
    {
        Button button = (Button)findViewById(R.id.btnDataRanking);
        
        final TextView text = (TextView)findViewById(R.id.showDataRanking);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // rankingId comes from RankingPool in onCreate and is passed on unchanged;
                // Query.ranking constructs and starts a RankingThread.
                Query.ranking(PortalTest.this, rankingId, 1, 5, new IRankingCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void data(final List<RankingRes> res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // Ranking rows expose mID and mName directly rather than
                                    // through accessors; an empty list leaves the view blank.
                                    for (int i = 0; i < res.size(); i++)
                                    {
                                        sb.append("id=");
                                        sb.append(res.get(i).mID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(res.get(i).mName);
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnSearch to run a keyword search through Query.search, showing up to 12 matches
     * starting at index 1.
     */
    private void getSearch(final String keyword)
    {
        Button button = (Button)findViewById(R.id.btnSearch);
        
        final TextView text = (TextView)findViewById(R.id.showSearch);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The keyword is fixed when the listener is attached, so every press searches for
                // the same text.
                Query.search(PortalTest.this, keyword, 1, 12, new ISearchCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void data(final List<CommodityRes> res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // Matches arrive as a plain list of CommodityRes, formatted
                                    // with the same id and name line as the commodity summary.
                                    for (int i = 0; i < res.size(); i++)
                                    {
                                        sb.append("id=");
                                        sb.append(res.get(i).mAppID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(res.get(i).mAppName);
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnSearchKey to fetch hot search keywords; this query takes no id, only the start
     * index 1 and the limit 10.
     */
    private void getSearchKey()
    {
        Button button = (Button)findViewById(R.id.btnSearchKey);
        
        final TextView text = (TextView)findViewById(R.id.showSearchKey);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Query.searchkey constructs and starts a SearchKeyThread; its callback is the
                // only one here that receives two result objects.
                Query.searchkey(PortalTest.this, 1, 10, new ISearchKeyCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    // Only keyRes is rendered; the list passed as relateRes does not appear in the
                    // text.
                    @Override
                    public void data(final SearchKeyRes keyRes, List<CommodityRes> relateRes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // SearchKeyRes is indexed through getSize and get(i); each
                                    // keyword gets its own line.
                                    for (int i = 0; i < keyRes.getSize(); i++)
                                    {
                                        sb.append("keywoard=" + keyRes.get(i).mKeyWord);
                                        
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnspecialclassification to fetch the special under specialId, starting at index 1 and
     * returning at most 15 commodities.
     */
    private void getSpecial(final String specialId)
    {
        Button button = (Button)findViewById(R.id.btnspecialclassification);
        
        final TextView text = (TextView)findViewById(R.id.showspecialclassification);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Query.special passes the limit 15 on as an item count; it is not an end index.
                Query.special(PortalTest.this, specialId, 1, 15, new ISpecialCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void data(final SpecialRes res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    // The special's own name heads the text, followed by a blank
                                    // line and then one id and name line per commodity.
                                    sb.append(res.getName());
                                    sb.append("\n\n");
                                    
                                    // If the name is shown but the commodity list is null, the
                                    // exception is caught before setText, so the view keeps its
                                    // old text.
                                    for (int i = 0; i < res.getCommodity().size(); i++)
                                    {
                                        sb.append("id=");
                                        sb.append(res.getCommodity(i).mAppID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(res.getCommodity(i).mAppName);
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnSingle to fetch one commodity by id through Query.commodity_detail and show it
     * together with its related commodities.
     */
    private void getSingle(final String commodityId)
    {
        Button button = (Button)findViewById(R.id.btnSingle);
        
        final TextView text = (TextView)findViewById(R.id.showSingle);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Query.commodity_detail constructs and starts a CommoditySingleThread for each
                // press; the paging arguments used elsewhere do not apply to a single item.
                Query.commodity_detail(PortalTest.this, commodityId, new ICommoditySingleCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void data(final CommodityRes res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    sb.append("id=");
                                    // The first line describes the commodity itself, for example
                                    // "id=1 | name=X | Grade=4 | PackageName=p", with the grade
                                    // printed however its type converts to text.
                                    sb.append(res.mAppID);
                                    sb.append(" | ");
                                    sb.append("name=");
                                    sb.append(res.mAppName);
                                    sb.append(" | ");
                                    sb.append("Grade=");
                                    sb.append(res.mGrade);
                                    sb.append(" | ");
                                    sb.append("PackageName=");
                                    sb.append(res.mPackageName);
                                    sb.append("\n");
                                    
                                    // Related rows show id, name and grade but no package name; a
                                    // null mRelateList throws here, and the catch then leaves the
                                    // view unchanged.
                                    for (CommodityRes data : res.mRelateList)
                                    {
                                        sb.append("id=");
                                        sb.append(data.mAppID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(data.mAppName);
                                        sb.append(" | ");
                                        sb.append("Grade=");
                                        sb.append(data.mGrade);
                                        sb.append("\n");
                                    }
                                    
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wires btnPackagename to look up one commodity by package name instead of by id; the result
     * is shown exactly as in getSingle.
     */
    private void getPackageName(final String packagename)
    {
        Button button = (Button)findViewById(R.id.btnPackagename);
        
        final TextView text = (TextView)findViewById(R.id.showPackagename);
        
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Query.commodity_detail_packagename constructs and starts a
                // CommodityPackageNameThread; the callback type is the same one getSingle uses.
                Query.commodity_detail_packagename(PortalTest.this, packagename, new ICommoditySingleCallback()
                {
                    
                    @Override
                    public void png(CacheType type, String id)
                    {
                        
                    }
                    
                    @Override
                    public boolean interrupted()
                    {
                        return false;
                    }
                    
                    @Override
                    public void error(int ret, String errDes)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    text.setText("errCode=" + ret + "|" + errDes);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void data(final CommodityRes res)
                    {
                        PortalTest.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    StringBuilder sb = new StringBuilder();
                                    
                                    sb.append("id=");
                                    sb.append(res.mAppID);
                                    sb.append(" | ");
                                    sb.append("name=");
                                    sb.append(res.mAppName);
                                    sb.append(" | ");
                                    sb.append("Grade=");
                                    sb.append(res.mGrade);
                                    sb.append(" | ");
                                    sb.append("PackageName=");
                                    sb.append(res.mPackageName);
                                    sb.append("\n");
                                    
                                    // The related list is walked in the order it arrives, one line
                                    // per related commodity, appended after the main line.
                                    for (CommodityRes data : res.mRelateList)
                                    {
                                        sb.append("id=");
                                        sb.append(data.mAppID);
                                        sb.append(" | ");
                                        sb.append("name=");
                                        sb.append(data.mAppName);
                                        sb.append(" | ");
                                        sb.append("Grade=");
                                        sb.append(data.mGrade);
                                        sb.append("\n");
                                    }
                                    
                                    // The text is set once, after both the main line and the
                                    // related lines have been built.
                                    text.setText(sb.toString());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
