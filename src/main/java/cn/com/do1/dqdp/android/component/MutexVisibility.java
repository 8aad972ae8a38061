/*
 * Keeps groups of rows of view ids so that setting a visibility on one row gives the other rows of
 * its group the opposite state. addMutexVisibility appends one group per call, and
 * setViewVisbility searches every row of every group for the id before applying the paired
 * visibilities.
 */
package cn.com.do1.dqdp.android.component;

import android.view.View;

import java.util.Arrays;

/**
 * 互斥显示
 */
public class MutexVisibility {

	private int[][][] mutextViewIds;
	
	/**
	 * 
	 * @param intArry 互斥的各组控件id
	 */
	public MutexVisibility(int[]...intArry) {
		mutextViewIds=new int[][][]{};
		addMutexVisibility(intArry);
	}
	
	/**
	 * 添加新的一组互斥控件
	 * @param resGroup
	 */
	public void addMutexVisibility(int[]...resGroup){
		int[][][] temp=new int[mutextViewIds.length+1][resGroup.length][0];
		if(mutextViewIds.length>0){
			for(int[][] arry:temp){
				System.arraycopy(mutextViewIds, 0, temp, 0, mutextViewIds.length);
			}
		}
		int index=0;
		for(int[] arry:resGroup){
			// Sorts the caller's id arrays in place, which the binarySearch in setViewVisbility
			// requires.
			Arrays.sort(arry);
			temp[mutextViewIds.length][index]=resGroup[index];
			index++;
		}
		this.mutextViewIds=temp;
	}
	

	/**
	 * 设置activity中id的组件的可视性,并会设置其所在组中其他的可视性成互斥关系
	 * @param activity
	 * @param id
	 * @param visibility
	 */
	public void setViewVisbility(View activity,int id,int visibility){
		// GONE makes the other rows VISIBLE; VISIBLE or INVISIBLE makes them GONE.
		int mutexVisibility=(visibility==View.GONE?View.VISIBLE:View.GONE);
		for(int[][] arry : mutextViewIds){
			int index=0;
			for(int[] arry3 : arry){
				if(Arrays.binarySearch(arry3, id)>-1){
					this._setVisbilitys(activity, arry,index,visibility,mutexVisibility);
				}
				index++;
			}
		}
		// Applied even when the id is in no group.
		activity.findViewById(id).setVisibility(visibility);
	}
	
	private void _setVisbilitys(View activity,int[][] arry,int index,int visibility,int mutexVisibility){
		for(int i=0;i<arry.length;i++){
			if(i==index){
				for(int id : arry[i]){
					activity.findViewById(id).setVisibility(visibility);
				}
			}else{
				for(int id : arry[i]){
					activity.findViewById(id).setVisibility(mutexVisibility);
				}
			}
		}
		
	}
}
