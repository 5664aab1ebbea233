/*
 * Static helpers for a restaurant ordering client. They filter menu items by a badge, pick the
 * restaurant with the smallest distance, group restaurants by company brand, compute pickup times
 * and menu availability windows, and match delivery postal codes. Most schedule logic goes through
 * getTimeFramesForToday, which turns AvailabilitySchedule entries into (start, end) Date pairs in
 * the restaurant's time zone, sorted by end time. getMenuAvailabilityHours, filterMenus,
 * getErrorMsg, restaurantIsClosed and getNearestAvailableTime then compare those pairs with the
 * current time or a pickup time. Menu-type constants come from the implemented Consts interface,
 * and OrderServiceManager supplies available menu types and pickup times.
 */
package com.lorlalin.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.DeliveryAddress;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuEntry;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.managers.OrderServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RestaurantUtils implements Consts {
	
	public static boolean hasOk( List<Badge> badges ) {
		    
		for(Badge badge: badges){
		    // The badge is found by its file name, ignoring case, and the first hit ends the scan.
		    if(badge.getName().equalsIgnoreCase("badgeok.png")){
		    	return true;
		    }
		}
		 
		return false;
	}
	
	public static ArrayList<MenuItem> filterMenuItemsOnOk(List<MenuItem> menuItems){
		ArrayList<MenuItem> filteredList = new ArrayList<MenuItem>();
		for(MenuItem item: menuItems){
			if(hasOk(item.getBadges())){
				filteredList.add(item);
			}
		}
		return filteredList;
	}
	
	/**
	 * The result is the current time in the restaurant's zone with seconds and milliseconds
	 * zeroed, plus prepTime minutes. Outside the dine-in case, it is null when that sum passes the
	 * end of the day.
	 */
	public static Date getNearestPickUpTime( Restaurant restaurant, int menuType, int prepTime ) {
		Calendar c = new GregorianCalendar(restaurant.getTimeZone());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		int hours = c.get(Calendar.HOUR_OF_DAY);
		// Dine-in with in-restaurant ordering adds prepTime through Calendar.add, so the result
		// may roll into the next day instead of returning null.
		if (menuType == MENU_TYPE_DINE_IN 
					&& restaurant.getPreferences().getInRestaurantOrderFlag()) {
			if (prepTime > 0) 
				c.add(Calendar.MINUTE, prepTime);
			
			return c.getTime();
		}
		
		int minutes = c.get(Calendar.MINUTE);
		minutes += prepTime;

		// Minutes are normalised only past 59. Example: 14:50 plus 25 gives 75 minutes, so hours
		// becomes 15, minutes 15, and the result is 15:15. 23:40 plus 30 gives hours 24, so the
		// method returns null.
		if ( minutes > 59 ) {
			hours += minutes / 60;
			if ( hours > 23 ) {
				return null;
			}
			minutes %= 60;
		}
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		return c.getTime();
	}
	
	/**
	 * The brand of the nearest restaurant is returned only when device location is enabled;
	 * otherwise the result is null.
	 */
	public static CompanyBrand filterNearbyCompuses(Context context, ArrayList<Restaurant> restaurants) {
		CompanyBrand nearestCompus = null;
		if (Utils.isDeviceLocationEnabled(context)) {
			Restaurant nearest = getNearistRestaurant(restaurants);
			if (nearest != null) 
				nearestCompus = nearest.getCompanyBrand();
		}

		return nearestCompus;
	}
	
	/**
	 * A linear scan seeded with the first element. The strict less-than keeps the earliest of
	 * equally distant restaurants; an empty list gives null.
	 */
	public static Restaurant getNearistRestaurant(ArrayList<Restaurant> restaurants) {
		if (restaurants == null)
			return null;
		
		Restaurant nearbyRestaurant = null;
		if (restaurants.size() != 0) 
			nearbyRestaurant = restaurants.get(0);
		
		for (Restaurant restaurant : restaurants) {
			if (nearbyRestaurant != null
					&& restaurant.getDistance() < nearbyRestaurant
							.getDistance()) {
				nearbyRestaurant = restaurant;
			}
		}

		return nearbyRestaurant;
	}

	public static ArrayList<Restaurant> filterByNearestCompus(CompanyBrand compus, ArrayList<Restaurant> restaurants) {
		ArrayList<Restaurant> filtered = new ArrayList<Restaurant>();
		for (Restaurant restaurant : restaurants) {
			// Restaurants are matched to the given brand by id, keeping the input order.
			if (restaurant.getCompanyBrand().getId() == compus.getId()) {
				filtered.add(restaurant);
			}
		}
		return filtered;
	}
	
	/**
	 * A null campus list yields an empty result. A restaurant is added once per matching campus,
	 * so repeated campuses produce repeated restaurants.
	 */
	public static ArrayList<Restaurant> filterBySelectedCampuses(List<CompanyBrand> campuses, ArrayList<Restaurant> restaurants) {
		ArrayList<Restaurant> filtered = new ArrayList<Restaurant>();
		if(campuses != null){
			for (Restaurant restaurant : restaurants) {
				for(CompanyBrand companyBrand : campuses){
					if (restaurant.getCompanyBrand().getId()== companyBrand.getId()) {
						filtered.add(restaurant);
					}
				}
			}
		}
		return filtered;
	}
	
	/**
	 * Distinct brands are collected in first-seen order using equals, with a linear search of the
	 * brands already collected.
	 */
	public static ArrayList<CompanyBrand> getRestaurantCampuses(ArrayList<Restaurant> restaurants) {
		ArrayList<CompanyBrand> campuses = new ArrayList<CompanyBrand>();
		if(restaurants != null && restaurants.size() != 0){
			for(Restaurant restaurant: restaurants){
				boolean notToAdd = false;

				if(campuses.isEmpty()){
					campuses.add(restaurant.getCompanyBrand());
				}else{
					for(int i=0; i< campuses.size(); i++){
						if(campuses.get(i).equals(restaurant.getCompanyBrand())){
							notToAdd = true;
							break;
						}
					}
	
					if(!notToAdd)
						campuses.add(restaurant.getCompanyBrand());
				}
			}
		}
		return campuses;
	}

	/**
	 * The caller's list is deduplicated in place through a HashSet, so its order is lost and
	 * equality rests on equals and hashCode. The same list instance is returned.
	 */
	public static ArrayList<CompanyBrand> filter(ArrayList<CompanyBrand> campuses) {
		HashSet hs = new HashSet();
		hs.addAll(campuses);
		campuses.clear();
		campuses.addAll(hs);
		
		return campuses;
	}
 

	public static boolean hasOkMenuItem(List<MenuItem> menuItems) {
	    
		for( MenuItem item: menuItems ){
		    if(hasOk(item.getBadges())){
		    	return true;
		    }
		}
		 
		return false;
	}
	
	/**
	 * Because the frames are sorted by end time, the last pair is the frame that ends latest
	 * today. The result is null when the menu has no schedule or no frame applies today.
	 */
	public static Pair<Date,Date> getMenuAvailabilityHours(Restaurant restaurant, Menu menu){
		List<AvailabilitySchedule> availabilitySchedule = menu.getAvailabilitySchedule();
		if(availabilitySchedule.isEmpty())
			return null;
		
		List<Pair<Date,Date>> timeFrames = getTimeFramesForToday(restaurant,availabilitySchedule);
		
		if(timeFrames.isEmpty())
			return null;
		
		return timeFrames.get(timeFrames.size()-1);
	}
	
	/**
	 * With no available menu types or MENU_TYPE_NONE, every menu is passed with time 0, which
	 * keeps them all. Otherwise only menus of the requested type are filtered.
	 */
	public static List<Menu> getFilteredMenus( OrderServiceManager orderManager, Restaurant restaurant, int menuType, boolean all) {
		List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);
		if (menuTypes.isEmpty() || menuType == MENU_TYPE_NONE) {
			return filterMenus(restaurant, restaurant.getAllMenus(), 0);
		}
		List<Menu> menus = restaurant.getMenus(menuType);
		if (menus.isEmpty()) {
			return Collections.emptyList();
		}
		
		// The cutoff is now plus the pickup increment minus one minute; with an increment of 15 it
		// is now plus 14 minutes in milliseconds. Passing all=true uses 0, so no menu is dropped
		// for time.
		long availabilityTime = all ? 0 : System.currentTimeMillis() 
				+ restaurant.getPickUpTimeIncrement(menuType)*1000L*60 - 1000L*60;
		
		return filterMenus(restaurant, menus, availabilityTime);
	}
	
	/**
	 * A menu is kept if it has no schedule, if availabilityTime is 0, or if any of today's frames
	 * ends at or after availabilityTime.
	 */
	private static List<Menu> filterMenus(Restaurant restaurant, List<Menu> menus, long availabilityTime) 
	{
		List<Menu> filteredMenus = new ArrayList<Menu>(menus.size());
		for (Menu menu : menus) {
			List<AvailabilitySchedule> availabilitySchedules = menu.getAvailabilitySchedule();

			if (availabilitySchedules.isEmpty()) {
				filteredMenus.add(menu);
				continue;
			}

			List<Pair<Date, Date>> timeFrames = getTimeFramesForToday(restaurant, availabilitySchedules);
			if (timeFrames.isEmpty() && availabilityTime == 0) {
				filteredMenus.add(menu);
				continue;
			}
			
			if (availabilityTime == 0) {
				filteredMenus.add(menu);
				continue;
			}

			// Example: frames ending at 11:00 and 15:00 with a cutoff of 14:30 keep the menu
			// through the second frame; a cutoff of 15:30 drops it.
			for (Pair<Date, Date> timeFrame : timeFrames) {
				Date eTime = timeFrame.second;
				if (availabilityTime <= eTime.getTime()) {
					filteredMenus.add(menu);
					break;
				}
			}
		}
		
		return filteredMenus;
	}

	/**
	 * A message is built only when exactly two scheduled menus exist and the pickup time falls in
	 * a gap between their frames. It names the latest end before the pickup time and the earliest
	 * start after it.
	 */
	public static String getErrorMsg(Context context, OrderServiceManager orderManager, Restaurant restaurant, int menuType)
	      throws Exception {	  
		if (menuType == MENU_TYPE_NONE) {
			return null;
		}

		List<Menu> menus = restaurant.getMenus(menuType);
		if (menus.isEmpty()) {
			return null;
		}
		
		List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);
		if (menuTypes.isEmpty()) {
	      return null;
		}
		
		Date pickUpTime = orderManager.getPickUpTime(restaurant, menuType);
		if (pickUpTime == null) {
			return null;
		}

		Date beforeTime = null;
		Date afterTime = null;
		long now = System.currentTimeMillis();
		// num counts only menus that have a schedule; the message requires it to be exactly 2.
		int num = 0;
		for (Menu menu : menus ) {
			List<AvailabilitySchedule> availabilitySchedules = menu.getAvailabilitySchedule();
			if (availabilitySchedules.isEmpty()) {
				continue;
			}
			++num;

			List<Pair<Date, Date>> timeFrames = getTimeFramesForToday(restaurant, availabilitySchedules);
			
			for (Pair<Date, Date> timeFrame : timeFrames) {
				Date sTime = timeFrame.first;
				Date eTime = timeFrame.second;

				// Frames that ended before now are ignored, so a gap is judged only among frames
				// still open or still ahead.
				if (eTime.getTime() < now) {
					continue;
				}

				// Example: frames 07:00–11:00 and 12:00–15:00, now 09:00, pickup 11:30. afterTime
				// becomes 11:00 and beforeTime 12:00, giving "until 11:00 … from 12:00".
				if (pickUpTime.getTime() < sTime.getTime() 
						&& (beforeTime == null || beforeTime.getTime() > sTime.getTime())) {
					beforeTime = sTime;
				}
				if (pickUpTime.getTime() > eTime.getTime() 
						&& (afterTime == null || afterTime.getTime() < eTime.getTime())) {
					afterTime = eTime;
				}
			}
		}

		if (num == 2 && afterTime != null && beforeTime != null) {
			String untilTime = Utils.formatHumanTime(restaurant.getTimeZone(), afterTime);
			String fromTime = Utils.formatHumanTime(restaurant.getTimeZone(), beforeTime);
			return context.getResources().getString(R.string.msg_ordering_available_until_from, 
					Utils.formatMenuType(context, menuType), 
					restaurant.getName(), 
					untilTime, 
					fromTime
				);
		}

		return null;
	}
	
	/**
	 * Frames are appended menu by menu and not re-sorted, so the list is sorted by end time only
	 * within each menu's part.
	 */
	public static List<Pair<Date, Date>> getTimeFramesForTodayByMenus(Restaurant restaurant, List<Menu> menus) 
	{
		List<Pair<Date, Date>> pairs = new ArrayList<Pair<Date, Date>>();
		for ( Menu menu : menus ) {			
			pairs.addAll(getTimeFramesForToday( restaurant, menu.getAvailabilitySchedule() ));
		}
		return pairs;
	}
	
	public static List<Pair<Date, Date>> getTimeFramesForToday(Restaurant restaurant, List<AvailabilitySchedule> availabilitySchedule) 
	{
		List<Pair<Date, Date>> list = new ArrayList<Pair<Date, Date>>();

		// With no schedule, the whole current day counts, from 00:00:00 to 23:59:00.
		if ( availabilitySchedule.isEmpty() ) {
			Calendar c = new GregorianCalendar( restaurant.getTimeZone() );
			c.set( Calendar.HOUR_OF_DAY, 0 );
			c.set( Calendar.MINUTE, 0 );
			c.set( Calendar.SECOND, 0 );
			c.set( Calendar.MILLISECOND, 0 );

			Date sTime = c.getTime();
			
			c.set( Calendar.HOUR_OF_DAY, 23 );
			c.set( Calendar.MINUTE, 59 );
			
			Date eTime = c.getTime();
			list.add( new Pair<Date, Date>( sTime, eTime ) );
			return list;
		}

		String prevDayOfWeek = Utils.getPrevDayOfWeek( restaurant );
		String dayOfWeek = Utils.getCurrentDayOfWeek( restaurant );

		String rStartTime = null;
		String rEndTime = null;

		boolean foundScheduleForToday = false;
		for ( AvailabilitySchedule schedule : availabilitySchedule ) {
			// An entry with no days is a fallback for every day. The last such entry wins, and it
			// is used only when no entry names today.
			if ( schedule.getDaysOfWeek() == null || schedule.getDaysOfWeek().isEmpty() ) {
				rStartTime = schedule.getStartTime();
				rEndTime = schedule.getEndTime();
				continue;
			}
			for ( String day : schedule.getDaysOfWeek() ) {
				// A previous-day entry counts only when it crosses midnight (end not after start).
				// Its start is moved one calendar day back, so the frame runs from yesterday
				// evening into today.
				if ( prevDayOfWeek.equals( day ) ) {
					String startTime = schedule.getStartTime();
					String endTime = schedule.getEndTime();
					if ( startTime != null && endTime != null ) {
						Date sTime = Utils.parseTime( restaurant.getTimeZone(), startTime );
						Date eTime = Utils.parseTime( restaurant.getTimeZone(), endTime );
						
						if ( sTime != null && eTime != null && eTime.getTime() <= sTime.getTime() ) {
							sTime.setDate( sTime.getDate() - 1 );
							list.add( new Pair<Date, Date>( sTime, eTime ) );
						}
					}
					continue;
				}

				if ( dayOfWeek.equals( day ) ) {

					String startTime = schedule.getStartTime();
					String endTime = schedule.getEndTime();

					if ( startTime != null && endTime != null ) {
						Date sTime = Utils.parseTime( restaurant.getTimeZone(), startTime );
						Date eTime = Utils.parseTime( restaurant.getTimeZone(), endTime );

						if ( sTime != null && eTime != null ) {
							// A today entry whose end is not after its start is taken to run past
							// midnight, so its end moves to the next day; equal times give a
							// 24-hour frame.
							if ( eTime.getTime() <= sTime.getTime() ) {
								eTime.setDate( eTime.getDate() + 1 );
							}
							foundScheduleForToday = true;
							list.add( new Pair<Date, Date>( sTime, eTime ) );
						}
					}
				}
			}
		}

		// The fallback extends the end only when end is strictly before start, so equal times stay
		// a zero-length frame here.
		if ( !foundScheduleForToday && rStartTime != null && rEndTime != null ) {
			Date sTime = Utils.parseTime( restaurant.getTimeZone(), rStartTime );
			Date eTime = Utils.parseTime( restaurant.getTimeZone(), rEndTime );
			if ( sTime != null && eTime != null ) {
				if ( eTime.getTime() < sTime.getTime() ) {
					eTime.setDate( eTime.getDate() + 1 );
				}
				list.add( new Pair<Date, Date>( sTime, eTime ) );
			}
		}

		if ( !list.isEmpty() ) {
			// Sorted by end time ascending, so callers can take the last frame as the
			// latest-ending one.
			Collections.sort( list, sTimeFramesComparator );
		}

		return list;
	}

	/**
	 * Returns the restaurant's menus of the given type whose id is among the item's menu ids, in
	 * restaurant order. The list is created only on the first hit, and an immutable empty list is
	 * returned otherwise.
	 */
	public static List<Menu> findMenus(Restaurant restaurant, int menuType, MenuItem menuItem){
		Set<Integer> menuIds = menuItem.getMenuIds(menuType);
		List<Menu> menus = restaurant.getMenus(menuType);

		if( ! menuIds.isEmpty() && ! menus.isEmpty() ) {
			List<Menu> result = null;
			for ( Menu menu : menus ) {
				int menuId = menu.getId();
				for ( Integer id : menuIds ) {
					if ( menuId == id ) {
						if ( result == null ) {
							result = new ArrayList<Menu>( menuIds.size() );
						}
						result.add( menu );
						break;
					}
				}
			}
			return result == null ? Collections.<Menu> emptyList() : result;
		}
		return Collections.<Menu> emptyList();
	}

	/**
	 * A menu is added once for every group in it with the given id, so it can appear more than
	 * once.
	 */
	public static List<Menu> findMenus(Restaurant restaurant, int menuType, MenuItemGroup menuItem){
		List<Menu> menus = restaurant.getMenus(menuType);
		List<Menu> result =  new ArrayList<Menu>();
		
		for( Menu menu: menus ){
			List<MenuItemGroup> groups = menu.getMenuItemGroups();
			for(MenuItemGroup group: groups){
				if(group.getId() == menuItem.getId()){
					result.add(menu);
				}
			}
			
		}
		return result;
	}

	/**
	 * Both in-restaurant order types map to dine-in; any other order type maps to MENU_TYPE_NONE.
	 */
	public static int orderTypeToMenuType(OrderType orderType) {
		switch (orderType) {
		case TakeOutOrder: return MENU_TYPE_TAKE_OUT;
		case DeliveryOrder: return MENU_TYPE_DELIVERY;
		case InRestaurantQuickOrder: return MENU_TYPE_DINE_IN;
		case InRestaurantTableOrder: return MENU_TYPE_DINE_IN;
		}
		return MENU_TYPE_NONE;
	}

	/**
	 * For dine-in, the inRestaurantOrder flag picks table over quick ordering; unknown menu types
	 * give OrderType.All.
	 */
	public static OrderType menuTypeToOrderType(int menuType, boolean inRestaurantOrder) {
		switch (menuType) {
		case MENU_TYPE_TAKE_OUT: return OrderType.TakeOutOrder;
		case MENU_TYPE_DELIVERY: return OrderType.DeliveryOrder;
		case MENU_TYPE_DINE_IN: return (inRestaurantOrder)
				? OrderType.InRestaurantTableOrder : OrderType.InRestaurantQuickOrder;
		}
		return OrderType.All;
	}
	
	/**
	 * Entries are removed when their effective–expiry window, inclusive at both ends, does not
	 * contain now. Entries missing either date, or whose dates fail to parse, are kept. If nothing
	 * is removed, the same list instance is returned.
	 */
	public static List<MenuEntry> filterEffectiveMenuEntries(List<MenuEntry> menuEntries) 
	{
		long now = 0;
		List<MenuEntry> filteredMenuEntries = null;

		for ( int i = 0; i < menuEntries.size(); i++ ) {
			MenuEntry menuEntry = menuEntries.get( i );
			String effectiveDateTime = menuEntry.getEffectiveDateTime();
			String expiryDateTime = menuEntry.getExpiryDateTime();
			if ( TextUtils.isEmpty( effectiveDateTime ) || TextUtils.isEmpty( expiryDateTime ) ) {
				if ( filteredMenuEntries != null )
					filteredMenuEntries.add( menuEntry );
				continue;
			}

			try {
				// The current time is read once, on the first dated entry, so every entry is
				// judged against the same instant.
				if ( now == 0 )
					now = System.currentTimeMillis();

				Date effectiveDt = Utils.parseDate( effectiveDateTime );
				Date expiryDt = Utils.parseDate( expiryDateTime );

				if ( ! ( now >= effectiveDt.getTime() && now <= expiryDt.getTime() ) ) {
					// The copy is made on the first removal: every earlier entry was kept, so
					// indices 0 to i-1 are copied before the current one is skipped.
					if ( filteredMenuEntries == null ) {
						filteredMenuEntries = new ArrayList<MenuEntry>( menuEntries.size() );
						for ( int j = 0; j < i; j++ )
							filteredMenuEntries.add( menuEntries.get( j ) );
					}
				} 
				
				else {
					if ( filteredMenuEntries != null ) 
						filteredMenuEntries.add( menuEntry );
				}

				
			} catch ( Exception e ) {
				if ( filteredMenuEntries != null ) 
					filteredMenuEntries.add( menuEntry );
			}
		}

		if ( filteredMenuEntries == null )
			return menuEntries;
	
		return filteredMenuEntries;
	}

	public static String getRestoranPostalCode(Restaurant restaurant)
	{
		return restaurant.getAddress().getPostalCode();
	}

	//Returns true if it finds a postcode match, false otherwise.
	public static boolean matchesPostalCode(Restaurant restaurant, String enteredPostal)
	{
		// Restaurants without the delivery flag never match, whatever postal code was entered.
		if(!restaurant.getPreferences().getDeliveryFlag()) return false;
		boolean postalMatch = false;
		List<DeliveryAddress> restAddr = null;
		if(enteredPostal.isEmpty())
			return postalMatch;

		if(restaurant.getDeliveryAddresses() == null)
			return false;

		if(!restaurant.getDeliveryAddresses().isEmpty())
			restAddr = restaurant.getDeliveryAddresses();
		else
			return false;

		for(int i=0;i<restAddr.size();i++)
		{
			String restaurantPostal = restAddr.get(i).getPostalCode();
			if(restaurantPostal != null) restaurantPostal = restaurantPostal.toLowerCase().trim();
			if(enteredPostal == null) return false;
			// Both codes are lowercased, trimmed and stripped of spaces. A match is equality, or
			// an entered code that is longer and starts with the restaurant code. Example: "m5v"
			// against "M5V 2T6" gives "m5v2t6", which starts with "m5v", so the result is true.
			enteredPostal = enteredPostal.trim().toLowerCase();
			enteredPostal = enteredPostal.replace(" ", "");

			// An address without a postal code, reached before any match, ends the search with
			// false.
			if(restaurantPostal == null) return false; else restaurantPostal = restaurantPostal.replace(" ", "");

			if(enteredPostal.length() >= restaurantPostal.length())
			{
				if(enteredPostal.length() > restaurantPostal.length()
						&& (enteredPostal.substring(0, restaurantPostal.length()).equals(restaurantPostal)))
				{
					postalMatch = true;
					return postalMatch;
				}
				else if(restaurantPostal.equals(enteredPostal))
				{
					postalMatch = true;
					return postalMatch;
				}
			}
		}
		return postalMatch;
	}

	/**
	 * This overload matches the other way: the restaurant code is cut to the entered length, so a
	 * shorter entered prefix matches. Only the entered code is trimmed and lowercased. Example:
	 * "m5v2t6" against "M5V " gives "m5v" both sides, so the result is true.
	 */
	public static boolean matchesPostalCode(String restaurantPostal, String enteredPostal)
	{
		boolean postalMatch = false;
		if(enteredPostal == null) return false;
		enteredPostal = enteredPostal.trim().toLowerCase();

		if(enteredPostal.length() < restaurantPostal.length())
			restaurantPostal = restaurantPostal.substring(0, enteredPostal.length());

		if(restaurantPostal.equals(enteredPostal))
		{
			postalMatch = true;
			return postalMatch;
		}
		return postalMatch;
	}

	/**
	 * Browse-only restaurants get no types. Otherwise types follow the preference flags in
	 * take-out, delivery, dine-in order, but the whole list is cleared unless at least one type
	 * gets a non-null pickup time from validatePickUpTime.
	 */
	public static List<Integer> getAvailableMenuTypes( OrderServiceManager orderManager, Restaurant restaurant) {
		RestaurantPreference rPrefs = restaurant.getPreferences();
		if (rPrefs.getBrowseOnlyFlag()) {
			return Collections.emptyList();
		}
		ArrayList<Integer> list = new ArrayList<Integer>(3);
		boolean hasAvailableMenu = false;
		if (rPrefs.getTakeOutFlag()) {
			list.add(MENU_TYPE_TAKE_OUT);
			if ( orderManager.validatePickUpTime( restaurant, MENU_TYPE_TAKE_OUT, null, false ) != null ) {
				hasAvailableMenu = true;
			}
		}
		if (rPrefs.getDeliveryFlag()) {
			list.add(MENU_TYPE_DELIVERY);
			if ( orderManager.validatePickUpTime( restaurant, MENU_TYPE_DELIVERY, null, false ) != null ) {
				hasAvailableMenu = true;
			}
		}
		if (rPrefs.getInRestaurantOrderFlag() || rPrefs.getQuickOrderFlag() ) {
			list.add(MENU_TYPE_DINE_IN);
			if ( orderManager.validatePickUpTime( restaurant, MENU_TYPE_DINE_IN, null, false ) != null ) {
				hasAvailableMenu = true;
			}
		}

		if ( !hasAvailableMenu )
			list.clear();

		return list;
	}

	/**
	 * Same flag-to-type mapping as getAvailableMenuTypes, without the browse-only check or pickup
	 * validation.
	 */
	public static List<Integer> getSupportedMenuTypes( Restaurant restaurant ) {
		RestaurantPreference rPrefs = restaurant.getPreferences();
		ArrayList<Integer> list = new ArrayList<Integer>(3);
		
		if (rPrefs.getTakeOutFlag()) {
			list.add(MENU_TYPE_TAKE_OUT);
		}
		if (rPrefs.getDeliveryFlag()) {
			list.add(MENU_TYPE_DELIVERY);
		}
		if (rPrefs.getInRestaurantOrderFlag() || rPrefs.getQuickOrderFlag() ) {
			list.add(MENU_TYPE_DINE_IN);
		}
		
		return list;
	}
	
	public static boolean restaurantIsClosed(Restaurant restaurant){
		List<AvailabilitySchedule> scheduleRestaurant = restaurant.getAvailabilitySchedule();
		// A null schedule means closed. An empty one yields the whole-day frame, so the restaurant
		// counts as open until 23:59:00.
		if(scheduleRestaurant == null)
			return true;
		
		List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant,scheduleRestaurant);
		
		Calendar c = new GregorianCalendar(restaurant.getTimeZone());
		// The current instant; the time zone affects only how the frames were built, not this
		// value.
		long now = c.getTime().getTime();
		
		for ( Pair<Date, Date> timeFrame : timeFrames ) {
			Date eTime = timeFrame.second;
			Date sTime = timeFrame.first;
			
			if (now >= sTime.getTime() && now <= eTime.getTime()){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Orders frames by end time, earliest end first.
	 */
	private static final Comparator<Pair<Date, Date>> sTimeFramesComparator = new Comparator<Pair<Date, Date>>() {
		@Override
		public int compare( Pair<Date, Date> lhs, Pair<Date, Date> rhs ) {
			return (int) ( lhs.second.getTime() - rhs.second.getTime() );
		}
	};
	
	/**
	 * Picks the frame start closest to now, earlier or later. On a tie the earlier frame in the
	 * list is kept; a null or empty list gives null.
	 */
	public static Date getNearestAvailableTime(Restaurant restaurant, List<Pair<Date, Date>> timeFrames){
		if(timeFrames == null || timeFrames.isEmpty())
			return null;
		
		Calendar c = new GregorianCalendar( restaurant.getTimeZone() );
	
		Date nearest = timeFrames.get(0).first;
		
		for (Pair<Date, Date> pair : timeFrames) {
		    if (Math.abs( pair.first.getTime() - c.getTime().getTime()) < Math.abs(nearest.getTime() - c.getTime().getTime())) {
		        nearest = pair.first;
		    }
		}
		
		return nearest;
	}
	
	private RestaurantUtils() {
		super();
	}
}
