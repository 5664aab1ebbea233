/*
 * Lists the JSON key strings that model code refers to, each constant carrying the exact key that
 * getName returns for the IResourceField interface.
 */
package com.lorlalin.core.api.model;

public enum Field implements IResourceField
{
	/**
	 * The key is the constructor argument, not the constant's identifier: ID gives "Id", so
	 * ID.getName() and ID.name() differ.
	 */
	ID("Id"),
	Name("Name"),
	Address("Address"),
	AllergyFacts("AllergyFacts"),
    AboutMesssage("AboutMesssage"),
	DigitalAssets("DigitalAssets"),
	Assets("Assets"),
    MenuItemGroups("MenuItemGroups"),
    Prices("Prices"),
    Badges("Badges"),
    Category("Category"),
    Menu("Menu"),
    Menus("Menus"),
    Description("Description"),
    Specials("Specials"),
    RestaurantSettings("RestaurantSettings"),
    GeoCoordinate("GeoCoordinate"),
    Distance("Distance"),
    Rating("Rating"),
    RestaurantCurrentEvents("RestaurantCurrentEvents"),
    TestAttribute("TestAttribute"),
	CompanyBrand("CompanyBrand"),
	ClosedFlag("ClosedFlag"),
	Preferences("Preferences"),
    DeliveryType("DeliveryType"),
    Options("Options"),
    CustomerDeliveryAddress("CustomerDeliveryAddress"),
    OrderMenuItems("OrderMenuItems"),
    Restaurant("Restaurant"),
    Table("Table"),
    TableChecks("TableChecks"),
    AvailabilitySchedules("AvailabilitySchedules"),
	BrowseOnly("BrowseOnly"),
	IsCustomizable("IsCustomizable"),
	YouTubeVideoId("YouTubeVideoId"),
	FoursquareVenueId("FoursquareVenueId"),
	Timezone("Timezone"),
	Pairings("Pairings"),
	FoodPairings("FoodPairings"),
	Discount("Discount"),
	Discounts("Discounts"),
	MaxOrderItemQuantity("MaxOrderItemQuantity"),
	OrderTypes("OrderTypes"),
	PrepTimeInMinutes("PrepTimeInMinutes"),
	IsDailySpecial("IsDailySpecial"),
	/**
	 * The constant is singular but its key is "DeliveryAddresses", so DeliveryAddress.name() and
	 * getName() return different strings.
	 */
	DeliveryAddress("DeliveryAddresses"),
	GiftProgram("GiftProgram"),
	LastUpdatedDatetime("LastUpdatedDatetime"),
	LoyaltyProgram("LoyaltyProgram"),
	NewsText("NewsText"),
	NewsExpiryDatetime("NewsExpiryDatetime"),
	FavoriteFlag("FavoriteFlag"),
	HasRewards("HasRewards"),
	Rewards("Rewards"),
	ServiceCharges("ServiceCharges"),
	Promos("Promos");

	/**
	 * Set once by the constructor and separate from Enum.name(), which returns the constant's
	 * identifier.
	 */
	private String name;

	private Field(String val)
	{
		this.name = val;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
}
