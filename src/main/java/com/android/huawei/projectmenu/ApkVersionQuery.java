/*
 * Lists the packages known to the package manager, one row each with icon, label and version name.
 * onCreate fetches the list once and hands it to an adapter that builds or reuses a row view per
 * position. The adapter reads labels and icons through the static package manager that onCreate
 * assigns, so that assignment must happen before any row is drawn.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ApkVersionQuery extends ListActivity{
	private AppinfoAdapter adapter;
	/**
	 * Static so the static adapter class can use it in getView. onCreate assigns it before the
	 * adapter is built.
	 */
	private static PackageManager mPm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPm = getPackageManager();
		setListAdapter(new AppinfoAdapter(this,getInstalledPks(),mPm));
	}
	
	List<PackageInfo> getInstalledPks(){
		// The GET_UNINSTALLED_PACKAGES flag also includes packages that were uninstalled but whose
		// data was kept.
		return mPm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class AppViewHolder{
		TextView appName;
		ImageView appIcon;
		TextView appSize;
		TextView appVerdionname;
	}
	static class AppinfoAdapter extends BaseAdapter{
		private List<PackageInfo> mList;
		private LayoutInflater inflater;
		Drawable mIcon;
		Drawable mDefaultAppIcon;
		public AppinfoAdapter(Context context, List<PackageInfo> list, PackageManager mPManager){
			this.inflater = LayoutInflater.from(context);
			mDefaultAppIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
			this.mList = list;
		}
		@Override
	     public int getCount() {
		     return mList.size();
		 }
	     @Override
	     public Object getItem(int position) {
	        // Returns the position itself, not the PackageInfo at that position.
	        return position;
	     }
	     @Override
	     public long getItemId(int position) {
	        return position;
	     }
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	    	 AppViewHolder holder;
	    	 // A new holder is created on every call, but on the recycle path it is replaced by
	    	 // the one stored in the row's tag.
	    	 holder = new AppViewHolder();
				if (convertView == null){
					convertView = inflater.inflate(R.layout.manage_applications_item, null);

					holder.appName = (TextView) convertView.findViewById(R.id.app_name);
					holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
					holder.appVerdionname = (TextView)convertView.findViewById(R.id.app_version_name);

					convertView.setTag(holder);
				}
				else
				{
					holder = (AppViewHolder) convertView.getTag();
				}
				PackageInfo appInfo;
				ApplicationInfo aInfo;
				appInfo = mList.get(position);
				aInfo = appInfo.applicationInfo;
				// Icons and labels are loaded on every bind and are not cached across rows.
				mIcon = aInfo.loadIcon(mPm);
				if (appInfo != null){
					if (aInfo.loadLabel(mPm) != null){
						holder.appName.setText(aInfo.loadLabel(mPm));
					}
					if (mIcon != null){
						holder.appIcon.setImageDrawable(mIcon);
					}
					if (appInfo.versionName != null){
						holder.appVerdionname.setText(appInfo.versionName);
					}
				}
				return convertView;
	     }
	     
	}
}
