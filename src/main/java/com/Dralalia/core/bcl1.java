/*
 * Process-wide holder that, when init(Context) is called, builds the file module, the network
 * module and the thread pool. The file module runs first and reads the storage path through this
 * object, which depends on context_ being set already. Static getters read the single stored
 * instance, so they fail with a NullPointerException until init has run.
 */
package com.Dralalia.core;

import android.content.Context;
import android.os.Environment;

public class bcl1 {
    // singleton
    private static bcl1 instance;

    private boolean IsInit = false;

    Context context_;
	public BclThreadPool ThreadPool_;

    private bcl1 (){
    }
    
    /**
     * Returns null until initialize has finished, because the pool is created last.
     */
    public BclThreadPool getThreadPool()
    {
    	return ThreadPool_;
    }
    
    // bcl1 modeule define
    private FileModule file_modeule_;
    private NetModule net_modeule_;

    // modeule_define done
    
    private void initialize(Context context)
    {
    	if (!isTest()) {
       	}
    	
    	if (!IsInit) {
    		IsInit = true;
    	}
    	// Has to be assigned before the file module starts, because FileModule.init calls
    	// getStoragePath, which reads the package name from this context.
    	context_ = context;
    	instance = this;

    	// modeule_init
    	file_modeule_ = new FileModule();
    	file_modeule_.init(this);
        net_modeule_ = new NetModule();
        net_modeule_.init(context_);
    	
    	ThreadPool_ = new BclThreadPool();
    }

    
    /**
     * Each call replaces the stored instance with a new one and rebuilds every module.
     */
    public static void init(Context context) {
    	instance = new bcl1();
    	getInstance().initialize(context);
    }
    
	public static bcl1 getInstance() {
		return instance;
	}

	public Context getContext() {
		return context_;
	}

	public String getTag() {
		return context_.getPackageName();
	}

	/**
	 * Example: external storage "/sdcard" and package "a.b" give "/sdcard/a.b/".
	 */
	public String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ getTag() + "/";
	}

	/**
	 * Always returns true.
	 */
	public boolean isTest() {
		return true;
	}


    public static FileModule getFileModule() {
    	return getInstance().file_modeule_;
    }
}
