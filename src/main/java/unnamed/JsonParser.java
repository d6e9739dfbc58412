/*
 * Turns web-service JSON replies into model objects. Each method reads one named array or object
 * from the reply, copies fields by key into new model instances and returns them. A missing key or
 * wrong type raises a JSONException, which is caught and printed, so callers get whatever was
 * built before the failure rather than an exception. For null input, the listened-categories and
 * schedules parsers return null, the sync parsers return an empty list, and the ad parser returns
 * a default config.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
	
	/**
	 * Returns null for null input, so callers must check. If the third entry lacks "Url", the
	 * result holds only the first two items.
	 */
	public static List<FeedItem> parseListenedCategories(JSONObject jsonList) {
		if (jsonList == null) {
			return null;
		}
		List<FeedItem> result = new ArrayList<FeedItem>();
		
		try {
			JSONArray jsonArray = jsonList
					.getJSONArray("ListCategoryListenedsResult");
			JSONObject jsonObj;
			FeedItem categoryFetch;

			// All six fields are read before the item is created, so an entry missing any key adds
			// nothing.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				
				int cateId = jsonObj.getInt("CateId");
				String desc = jsonObj.getString("Desc");
				String imgIcon = jsonObj.getString("ImgIcon");
				String name = jsonObj.getString("Name");
				String time = jsonObj.getString("Time");
				String url = jsonObj.getString("Url");
				
				// The category id goes to setCategoryId and the icon URL to setIconUrl, which the
				// feed adapter later reads through getIconUrl.
				categoryFetch = new FeedItem();
				categoryFetch.setCategoryId(cateId);
				
				categoryFetch.setDescription(desc);
				categoryFetch.setIconUrl(imgIcon);
				categoryFetch.setName(name);
				categoryFetch.setTime(time);
				categoryFetch.setSourceUrl(url);
				result.add(categoryFetch);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a caught exception this is the partial list, which can be empty but is not null
		// here.
		return result;
	}
	
	/**
	 * day names the key inside the first result element whose array is parsed; a missing key
	 * yields an empty list.
	 */
	public static List<LabelCount> parseSchedules(JSONObject jsonList, String day) {
		if (jsonList == null) {
			return null;
		}
		List<LabelCount> result = new ArrayList<LabelCount>();
		
		try {
			JSONArray jsonArray = jsonList
					.getJSONArray("ListChanelSchedulesToDayResult");

			// Only the first element of the result array is read; an empty result array throws
			// here and the list stays empty.
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			JSONArray jsonBroadcasting = jsonObj.getJSONArray(day);
			
			LabelCount broadcasting;

			// Each broadcast entry maps Name, Playing and Time onto a LabelCount, with Playing
			// read as an int.
			for (int i = 0; i < jsonBroadcasting.length(); i++) {
				jsonObj = jsonBroadcasting.getJSONObject(i);
				
				String name = jsonObj.getString("Name");
				int playing = jsonObj.getInt("Playing");
				String time = jsonObj.getString("Time");
				
				broadcasting = new LabelCount();
				broadcasting.setName(name);
				broadcasting.setPlaying(playing);
				broadcasting.setTime(time);
				result.add(broadcasting);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Never returns null: null input, or any missing or mistyped field, gives the default config.
	 */
	public static SearchConfig parseAdInfo(JSONObject jsonList) {
		SearchConfig result = new SearchConfig();
		if (jsonList == null) {
			return result;
		}
		
		try {
			JSONObject jsonObj = jsonList.getJSONObject("Ads_GetInfoResult");
			
			// Every field is read before any setter runs, so one bad key leaves the whole config
			// at its defaults rather than half filled.
			String adComment  = jsonObj.getString("AdComment");
			String smsCommand  = jsonObj.getString("SmsCommand");
			String smsServiceNumber  = jsonObj.getString("SmsServiceNumber");
			int adFlag  = jsonObj.getInt("AdFlag");
			String expiredDate  = jsonObj.getString("ExpiredDate");
			String adDesc = jsonObj.getString("AdDesc");
			int adId = jsonObj.getInt("AdId");
			String adImage  = jsonObj.getString("AdImage");
			String adLink   = jsonObj.getString("AdLink");
			String adName  = jsonObj.getString("AdName");
			String advPartnerName  = jsonObj.getString("AdvPartnerName");
			
			// Mapping: SmsCommand to keyword, SmsServiceNumber to language, AdFlag to startIndex and
			// ExpiredDate to country.
			result.setAdComment(adComment);
			result.setAdDesc(adDesc);
			result.setAdId(adId);
			result.setAdImage(adImage);
			result.setAdLink(adLink);
			result.setAdName(adName);
			result.setPartnerName(advPartnerName);
			result.setKeyword(smsCommand);
			result.setLanguage(smsServiceNumber);
			result.setStartIndex(adFlag);
			result.setCountry(expiredDate);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}	

	public static List<Category> parseCategories(JSONObject jsonList) {
		List<Category> result = new ArrayList<Category>();
		if (jsonList == null) {
			return result;
		}
		
		try {
			JSONArray jsonArray = jsonList
					.getJSONArray("CategoriesSyncResult");
			JSONObject jsonObj;

			// Entries are appended in reply order; a failing entry stops the loop and keeps the
			// earlier ones.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				
				String categoryDesc  = jsonObj.getString("CategoryDesc");
				int categoryId  = jsonObj.getInt("CategoryId");
				String categoryName  = jsonObj.getString("CategoryName");
				int categoryOrder  = jsonObj.getInt("CategoryOrder");
				int categoryStatusId  = jsonObj.getInt("CategoryStatusId");
				int categoryTypeId  = jsonObj.getInt("CategoryTypeId");
				String crDateTime   = jsonObj.getString("CrDateTime");
				String iconPath   = jsonObj.getString("IconPath");
				int parentCategoryId   = jsonObj.getInt("ParentCategoryId");
				String lastUpdate   = jsonObj.getString("LastUpdate");
				// The key is spelled "ChanelTypeId" in the reply; CategoryAdapter uses a value of
				// 1 here to choose the local channel list.
				int channelTypeId = jsonObj.getInt("ChanelTypeId");
				
				Category category = new Category();
				category.setDescription(categoryDesc);
				category.setId(categoryId);
				category.setName(categoryName);
				category.setOrder(categoryOrder);
				category.setStatusId(categoryStatusId);
				category.setTypeId(categoryTypeId);
				category.setCreateDateTime(crDateTime);
				category.setIconPath(iconPath);
				category.setParentId(parentCategoryId);
				category.setLastUpdate(lastUpdate);
				category.setChannelTypeId(channelTypeId);
				
				result.add(category);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers cannot tell a partial reply from a complete one, since both come back as a plain
		// list.
		return result;
	}
	
	public static List<CategoryType> parseCategoryTypes(JSONObject jsonList) {
		List<CategoryType> result = new ArrayList<CategoryType>();
		if (jsonList == null) {
			return result;
		}
		
		try {
			JSONArray jsonArray = jsonList
					.getJSONArray("CategoryTypesSyncResult");
			JSONObject jsonObj;

			// As above, a failure at entry n keeps entries 0 to n-1.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				
				String categoryTypeDesc   = jsonObj.getString("CategoryTypeDesc");
				int categoryTypeId   = jsonObj.getInt("CategoryTypeId");
				String categoryTypeName  = jsonObj.getString("CategoryTypeName");
				String lastUpdate  = jsonObj.getString("LastUpdate");
				int statusId   = jsonObj.getInt("StatusId");
				
				CategoryType categoryType = new CategoryType();
				categoryType.setDescription(categoryTypeDesc);
				categoryType.setTypeId(categoryTypeId);
				categoryType.setName(categoryTypeName);
				categoryType.setLastUpdate(lastUpdate);
				categoryType.setStatusId(statusId);
				result.add(categoryType);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Keys use the reply's "Chanel" spelling, and the source URL key is "SourceURL" in capitals.
	 * Getting either wrong drops that entry and every one after it.
	 */
	public static List<Channel> parseChannels(JSONObject jsonList) {
		List<Channel> result = new ArrayList<Channel>();
		if (jsonList == null) {
			return result;
		}
		
		try {
			JSONArray jsonArray = jsonList
					.getJSONArray("ChanelsSyncResult");
			JSONObject jsonObj;

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				
				int categoryId   = jsonObj.getInt("CategoryId");
				String chanelDesc    = jsonObj.getString("ChanelDesc");
				int chanelHot   = jsonObj.getInt("ChanelHot");
				int chanelId    = jsonObj.getInt("ChanelId");
				String chanelName    = jsonObj.getString("ChanelName");
				int chanelStatusId    = jsonObj.getInt("ChanelStatusId");
				String crDateTime     = jsonObj.getString("CrDateTime");
				int hitCounter    = jsonObj.getInt("HitCounter");
				String iconPath     = jsonObj.getString("IconPath");
				String sourceUrl     = jsonObj.getString("SourceURL");
				String backgroundPath = jsonObj.getString("BackgroundPath");
				String lastUpdate    = jsonObj.getString("LastUpdate");
				int order    = jsonObj.getInt("Order");
				
				Channel channel = new Channel();
				channel.setCategoryId(categoryId);
				channel.setDescription(chanelDesc);
				channel.setHot(chanelHot);
				channel.setId(chanelId);
				channel.setName(chanelName);
				channel.setStatusId(chanelStatusId);
				channel.setCreateDateTime(crDateTime);
				channel.setHitCounter(hitCounter);
				channel.setIconPath(iconPath);
				channel.setSourceUrl(sourceUrl);
				channel.setBackgroundPath(backgroundPath);
				channel.setLastUpdate(lastUpdate);
				channel.setOrder(order);
				
				result.add(channel);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
