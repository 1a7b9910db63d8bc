/*
 * Routes social actions (login, photo or link sharing, page likes and friend invites) to a
 * FacebookHelper chosen by an integer channel type, and forwards activity results and lifecycle
 * events to it. Callers build it with the channel types or call initHelper, then call a do method
 * with a ParametersBean whose application id and URLs are passed through. The host activity must
 * also relay onActivityResult, onPause and onResume. Channel types 0 and 1 both select the same
 * FacebookHelper; other values make the do and lifecycle methods do nothing.
 */
package com.garlelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.helper.FacebookHelper;
import com.garlelio.parameters.ParametersBean;

import java.util.Collection;

public class SDKFunctionHelper {
	private Activity activity;
	private FacebookHelper facebookHelper;
	/**
	 * Set by every do method; onActivityResult forwards results only after one of them has run.
	 */
	private boolean isUseFuncHelper=false;
	/**
	 * Last value set by initHelper or setChannelType; every dispatch method branches on it.
	 */
	private int channelType;
	
	
	public SDKFunctionHelper(Activity activity){
		this.activity=activity;
		}
	public SDKFunctionHelper(Activity activity,Collection<Integer> channelTypes){
		this.activity=activity;
		initHelper(channelTypes);
		}
	/**
	 * Each value overwrites channelType, so the last one wins: [1, 0] leaves channelType 0. Each 0
	 * or 1 creates and initializes a new FacebookHelper that replaces the earlier one, so [0, 1]
	 * initializes twice and keeps the second.
	 */
	public SDKFunctionHelper initHelper(Collection<Integer> channelTypes){
		for(int channelType:channelTypes){
			this.channelType=channelType;
			if(channelType==0){
				facebookHelper=new FacebookHelper(activity).init();
				}else if(channelType==1){
					facebookHelper=new FacebookHelper(activity).init();
				}
		}
		return this;
		}
	/**
	 * Needs initHelper to have created facebookHelper. The activity argument, not the stored one,
	 * starts the flow, and the outcome arrives later through loginCallBack.
	 */
	public void doLogin(Activity activity,final ParametersBean parametersBean,final LoginCallBack loginCallBack){
		isUseFuncHelper=true;
		if(channelType==1){
			facebookHelper.doLogin(activity,parametersBean.getApplicationId(), loginCallBack);
		}
		else if(channelType==0){
			facebookHelper.doLogin(activity,parametersBean.getApplicationId(), loginCallBack);
		}
		
	}
	
	public void doShare(Activity activity,final ParametersBean parametersBean,Bitmap bitMap,final ShareCallBack shareCallBack){
		isUseFuncHelper=true;
		if(channelType==1){
			facebookHelper.doSharePhoto(activity,parametersBean.getApplicationId(), bitMap, shareCallBack);
		}
		else if(channelType==0){
			facebookHelper.doSharePhoto(activity,parametersBean.getApplicationId(), bitMap, shareCallBack);
		}
		
	}
	
	public void doShare(Activity activity,final ParametersBean parametersBean,final ShareCallBack shareCallBack){
		isUseFuncHelper=true;
		if(channelType==1){
			facebookHelper.doShareContent(activity,parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
		}
		else if(channelType==0){
			facebookHelper.doShareContent(activity,parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
		}
		
	}
	
	public void doParise(Activity activity,final ParametersBean parametersBean,final String objectId,final LikeCallBack likeCallBack){
		isUseFuncHelper=true;
		if(channelType==1){
			facebookHelper.doLikePage(activity,parametersBean.getApplicationId(), objectId, likeCallBack);
		}
		else if(channelType==0){
			facebookHelper.doLikePage(activity,parametersBean.getApplicationId(), objectId, likeCallBack);
		}
		
	}
	
	
	public void doInvites(Activity activity,final ParametersBean parametersBean,final InvitesCallBack inviteCallBack){
		isUseFuncHelper=true;
		if(channelType==1){
			facebookHelper.doInviteFriends(activity, parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), inviteCallBack);
		}
		else if(channelType==0){
			facebookHelper.doInviteFriends(activity, parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), inviteCallBack);
		}
		
	}
	
	
	 /**
	  * Must be called from the host activity's onActivityResult so pending login, share, like and
	  * invite flows can finish.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if((channelType==1||channelType==0)&&isUseFuncHelper){
			 facebookHelper.onActivityResult(requestCode, resultCode, data);
		 }
	 }
	 
	 public void onPause(){
		 if(channelType==1||channelType==0){
			 facebookHelper.onPause();
		 }
	 }
	 
	 public void onResume(){
		 if(channelType==1||channelType==0){
			 facebookHelper.onResume();
		 }
	 }
	 
	 
	 public int getChannelType() {
		return channelType;
	}
	/**
	 * Does not create a FacebookHelper, so the do methods still need initHelper to have run.
	 */
	public SDKFunctionHelper setChannelType(int channelType) {
		this.channelType = channelType;
		return this;
	}
	
	
}
