/*
 * Registers one enabled code coverage activity with the inherited activity list, lazily:
 * getActivities calls init, and a flag in the synchronized init keeps repeated or concurrent calls
 * from adding it twice.
 */
package com.ti.dvt.codecoverage.af.activity;

import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.util.TreeSet;

public class CodeCoverageActivityProvider extends ActivityProvider{
    private TreeSet<IActivity> m_emptyActivities = new TreeSet<IActivity>();
    /**
     * Set only after addActivity succeeds, so a failed registration is retried on the next init.
     */
    private boolean m_bInitialized = false;
    private DVTLogger dvtLogger = DVTLogger.getLogger("CodeCoverageActivityProvider");
    
    

    public CodeCoverageActivityProvider() {
    
    }
    public synchronized void init() {
        
    	  if(!m_bInitialized)
    	  {
            IActivity codeCoverageAF = new CodeCoverageActivity();
            codeCoverageAF.enable();
            addActivity(codeCoverageAF);
            m_bInitialized = true;
    	  }
    }

    // The activity is registered through addActivity in init(); the set returned here stays empty.
    public TreeSet<IActivity> getActivities() {
        // Registration runs here even when callers never invoke init directly.
        init();
        return m_emptyActivities;
    }
}
