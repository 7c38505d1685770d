/*
 * Reads the audio dump log, splits its lines into pages and shows each page in its own action bar
 * tab. Each tab has a listener that owns one fragment holding that page's text. The listener adds
 * the fragment to the content area when its tab is selected and removes it when the tab is left.
 * An AudioDebugInfo object is created and queried first in onCreate.
 */
package com.android.huawei.projectmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.debug.AudioDebugInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AudioInfoQuery extends Activity{

	private static String AUDIOFILEPATH = "/data/audio_dumplog.txt";
	/**
	 * A page holds THRESHOLD - 1 lines, which is 24.
	 */
	private static final int THRESHOLD = 25;
	private static final String TAG = "AudioInfoQuery";
	private ActionBar pBar;
	private ArrayList<String> sPool;
	private File audioFile;
	private DataInputStream dis;
	private AudioDebugInfo mAudioDebugInfo;
	@Override
    public void onCreate(Bundle icicle) {
        // The tabs and their pages are rebuilt from the dump below, so no saved fragment is
        // restored.
        super.onCreate(null);
        setContentView(R.layout.audio_info);
        mAudioDebugInfo = new AudioDebugInfo();
        mAudioDebugInfo.getDebugInformation();
                
        //New Actionbar Fragments
        pBar = getActionBar();
        pBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        //Read data from the audio dump log
        audioFile = new File(AUDIOFILEPATH);
        sPool = new ArrayList<String>();
        try {
        	dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
        	StringBuilder sBuilder = new StringBuilder();
        	String s = null;
        	// The counter starts at 1. After the 24th line, ++lineCount reaches 25, so the page is
        	// flushed and the counter resets. Every full page therefore has 24 lines.
        	int lineCount = 1;
        	while((s = dis.readLine()) != null) {
        		sBuilder.append(s+"\n");
        		//Every THRESHOLD - 1 lines make a page and
        		//each page is shown in a single tab
        		if(++lineCount == THRESHOLD) {
        			lineCount = 1;
        			sPool.add(sBuilder.toString());
        			sBuilder = new StringBuilder();
        		}        		
        	}
        	// Leftover lines become the last, shorter page. An empty file adds no pages, so no
        	// tabs are created.
        	if(sBuilder.length() > 0) {
        		sPool.add(sBuilder.toString());
        	}
        }catch (IOException e) {
        	e.printStackTrace();
        }finally {
        	if(dis != null) {
        		try {
        			dis.close();
        		}catch (IOException e) {
        		}
        	}
        }       	
        
        // Tabs are labeled Tab1, Tab2 and so on. Each gets its own listener and fragment.
        for(int i = 0; i < sPool.size(); i++) {
        	pBar.addTab(pBar.newTab().setText("Tab"+(i+1))
        			.setTabListener(new TabListener(new TabContentFragment(sPool.get(i)))));
        }
    }

    
    private static class TabListener implements ActionBar.TabListener{
    	private TabContentFragment pFragment;
    	
    	public TabListener(TabContentFragment frag) {
			pFragment = frag;    		
    	}
    	
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The fragment is tagged with the tab label and placed in fragment_content. Removing
			// it on unselect means only the selected page is ever shown.
			ft.add(R.id.fragment_content, pFragment, (String)tab.getText());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(pFragment);
		}    	
    }
    
    
    /**
     * Holds one page of log text and shows it in a TextView each time its view is created.
     */
    private static class  TabContentFragment extends Fragment{
    	private String pText;
    	
    	public TabContentFragment(String text) {
    		pText = text;
    	}
    	
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View fragView = inflater.inflate(R.layout.audio_action_tab, container, false);
			TextView text = (TextView) fragView.findViewById(R.id.text);
			text.setText(pText);
			
			return fragView;
		}    	
    }
}
