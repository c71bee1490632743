/*
 * One category node that holds either commodity children (Leaf) or sub-category children (Trunk),
 * fixed at construction. Only the matching list is created and the other stays null. Calls meant
 * for the other kind hit that null list and the exception is swallowed, so getSize gives 0, puts
 * do nothing and getters give null. mTotal is stored apart from getSize and is only what setTotal
 * was given.
 */
package com.selnolix.market.v5.data.category;

import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

public class CategoryRes {
	public static final String APP = "1";
	public static final String GAME = "2";

	private boolean bThirdParty = false;
	private int mTotal = 0;
	private String mID;
	private String mName;
	private String mIconURL;
	private String mDescription;
	private CategoryType mCategoryType;

	private List<CommodityRes> mCommodityData;
	private List<CategoryRes> mCategoryData;

	public CategoryRes(String id, CategoryType c) {
		mID = id;
		mCategoryType = c;
		if (mCategoryType == CategoryType.Leaf)
			mCommodityData = new ArrayList<CommodityRes>();
		else
			mCategoryData = new ArrayList<CategoryRes>();
	}
	
	public void setTotal(int size){
		mTotal = size;
	}
	
	public int getTotal(){
		return mTotal;
	}

	public int getSize() {
		int i = 0;
		try{
			i = (mCategoryType == CategoryType.Leaf ? mCommodityData.size() : mCategoryData.size());
		}catch(Exception e){}
		return i;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String n) {
		mName = n;
	}
	
	public boolean getThirdParty() {
		return bThirdParty;
	}
	
	public void setThirdParty(boolean third) {
		bThirdParty = third;
	}
	
	public String getIconURL() {
		return mIconURL;
	}

	public void setIconURL(String url) {
		mIconURL = url;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String des) {
		mDescription = des;
	}
	
	public void clear(){
		try{
			if (mCategoryType == CategoryType.Leaf)
				mCommodityData.clear();
			else
				mCategoryData.clear();
		}catch(Exception e){
			
		}
	}

	public CategoryType getCategoryType() {
		return mCategoryType;
	}

	public void putCommodity(CommodityRes c) {
		try{
			// Duplicates are judged by CommodityRes.equals, so an equal item is stored once.
			if (!mCommodityData.contains(c))
				mCommodityData.add(c);
		}catch(Exception e){
			
		}
	}

	public CommodityRes getCommodity(int index) {
		CommodityRes res = null;
		try{
			// An index out of range yields null rather than an exception.
			res = mCommodityData.get(index);
		}catch(Exception e){
			
		}
		return res;
	}

	public List<CommodityRes> getCommodity() {
		// Returns the list this node holds, so changes made through it change the node.
		return mCommodityData;
	}

	public void putCategory(CategoryRes c) {
		try {
			// CategoryRes does not override equals, so only the very same instance is rejected.
			if (!mCategoryData.contains(c))
				mCategoryData.add(c);
		} catch(Exception e) {
			
		}
	}
	
	public void addAll(List<CommodityRes> list){
		try {
			// Goes through putCommodity so duplicates are skipped; a null list is swallowed and
			// adds nothing.
			for (int i = 0; i < list.size(); i++) {
				putCommodity(list.get(i));
			}
		} catch (Exception e) {
			
		}
	}

	public CategoryRes getCategory(int index) {
		CategoryRes res = null;
		try {
			res = mCategoryData.get(index);
		} catch(Exception e) {
			
		}
		return res;
	}

	public List<CategoryRes> getCategory() {
		return mCategoryData;
	}
}
