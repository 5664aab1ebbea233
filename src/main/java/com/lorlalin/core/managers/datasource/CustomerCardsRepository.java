package com.lorlalin.core.managers.datasource;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import java.util.Arrays;
import java.util.List;

/**
 * Card repository over a remote and a local source, with an in-memory list. refreshCards sets the
 * dirty flag, and the next getCardsWithBalance then goes to the network.
 */
public class CustomerCardsRepository implements CustomerCardsDataSource {

	private static CustomerCardsRepository instance = null;

	private final CustomerCardsDataSource remoteDataSource;
	private final CustomerCardsDataSource localDataSource;

	private List<CustomerCard> cards;

	private boolean cardsDirty = false;

	// Prevent direct instantiation.
	private CustomerCardsRepository(@NonNull CustomerCardsDataSource tasksRemoteDataSource,
									@NonNull CustomerCardsDataSource tasksLocalDataSource) {
		remoteDataSource = tasksRemoteDataSource;
		localDataSource = tasksLocalDataSource;
	}

	/**
	 * Returns the single instance of this class, creating it if necessary.
	 *
	 * @param cardsRemoteDataSource the backend data source
	 * @param cardsLocalDataSource  the device storage data source
	 * @return the {@link CustomerCardsDataSource} instance
	 */
	public static CustomerCardsRepository getInstance(CustomerCardsDataSource cardsRemoteDataSource,
													  CustomerCardsDataSource cardsLocalDataSource) {
		// Later calls return the first instance and ignore their arguments.
		if (instance == null) {
			instance = new CustomerCardsRepository(cardsRemoteDataSource, cardsLocalDataSource);
		}
		return instance;
	}

	@Override
	public void saveCustomerCards(CustomerCard[] customerCards) {
		// This writes only to local storage. The in-memory list is left as it is.
		localDataSource.saveCustomerCards(customerCards);
	}

	@Override
	public CustomerCard[] getAllCards() {
		// Reads local storage directly and never uses or fills the in-memory list.
		return localDataSource.getAllCards();
	}

	/**
	 * The card-changing calls go straight to the remote source and leave the in-memory list as it
	 * is; refreshCards makes the next getCardsWithBalance show their effect.
	 */
	@Override
	public void addCardForTransfer(int paymentCardProgram, int customerId, String cardId,
								   String cardNumber, LoadDataCallback<PaymentCardBalance> callback) {
		remoteDataSource.addCardForTransfer(paymentCardProgram, customerId, cardId, cardNumber, callback);
	}

	@Override
	public void updateCustomerCard(CustomerCard card, AddCustomerCard editCard, OnUserCardsChangedListener listener) {
		remoteDataSource.updateCustomerCard(card, editCard, listener);
	}

	@Override
	public void removeCustomerCard(CustomerCard card, OnUserCardsChangedListener listener) {
		remoteDataSource.removeCustomerCard(card, listener);
	}

	@Override
	public void addCard(AddCustomerCard card, int programId, OnUserCardsChangedListener listener) {
		remoteDataSource.addCard(card, programId, listener);
	}

	@Override
	public void getPaymentCardBalance(CustomerCard card, OnUserCardsChangedListener listener) {
		remoteDataSource.getPaymentCardBalance(card, listener);
	}

	@Override
	public void getAllPaymentPrograms(final LoadDataCallback<List<PaymentCardProgram>> callback) {
		// Local storage first; when it has none, the remote programs are saved locally and passed on.
		localDataSource.getAllPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
			@Override
			public void onDataLoaded(List<PaymentCardProgram> programs) {
				callback.onDataLoaded(programs);
			}

			@Override
			public void onDataNotAvailable(String message) {
				remoteDataSource.getAllPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
					@Override
					public void onDataLoaded(List<PaymentCardProgram> programs) {
						savePaymentPrograms(programs.toArray(new PaymentCardProgram[programs.size()]));
						callback.onDataLoaded(programs);
					}

					@Override
					public void onDataNotAvailable(String message) {
						callback.onDataNotAvailable(message);
					}
				});
			}
		});
	}

	@Override
	public void savePaymentPrograms(PaymentCardProgram[] paymentCardPrograms) {
		localDataSource.savePaymentPrograms(paymentCardPrograms);
	}

	@Override
	public void getCardsWithBalance(final LoadDataCallback<List<CustomerCard>> callback) {
		// Respond immediately with cache if available and not dirty
		if (cards != null && !cardsDirty) {
			callback.onDataLoaded(cards);
			return;
		}

		if (cardsDirty) {
			// If the cache is dirty we need to fetch new data from the network.
			loadCards(callback);
		} else {
			CustomerCard[] allCustomerCards = localDataSource.getAllCards();
			// An empty local result falls through to loadCards, which then fetches from the remote
			// source.
			if (allCustomerCards.length > 0) {
				// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
				// to or remove from it.
				List<CustomerCard> localCards = Arrays.asList(allCustomerCards);
				cacheCards(localCards);
				callback.onDataLoaded(cards);
			} else {
				loadCards(callback);
			}
		}
	}

	@Override
	public void removeCards() {
		cards = null;
		// Clears memory and local storage, but leaves the dirty flag as it was.
		localDataSource.removeCards();
	}

	@Override
	public void refreshCards() {
		// This only marks the cache; nothing is fetched until the next getCardsWithBalance.
		cardsDirty = true;
	}

	private void loadCards(final LoadDataCallback<List<CustomerCard>> callback) {

		if (cards != null && !cardsDirty) {
			// We have some data, so let's just call back
			callback.onDataLoaded(cards);
			return;
		}

		if (cardsDirty) {
			// We might have some data - but it is dirty, so let's try reloading it from network
			fetchCardsFromRemote(callback);
			return;
		}
		List<CustomerCard> localCards = Arrays.asList(localDataSource.getAllCards());
		if (localCards.size() > 0) {
			// We have some data we can call back with
			callback.onDataLoaded(localCards);
		} else {
			// We have no data - so let's fetch from network
			fetchCardsFromRemote(callback);
		}
	}

	private void fetchCardsFromRemote(final LoadDataCallback<List<CustomerCard>> callback) {
		remoteDataSource.getCardsWithBalance(new LoadDataCallback<List<CustomerCard>>() {
			@Override
			public void onDataLoaded(List<CustomerCard> customerCards) {
				// The cache is filled first, so the callback below receives the same list that is
				// stored in memory. cacheCards also clears the dirty flag.
				cacheCards(customerCards); // Refresh the cache
				saveCardsLocally(customerCards); // Save to local db
				callback.onDataLoaded(cards); // Call the callback
			}

			@Override
			public void onDataNotAvailable(String message) {
				// On failure the cache and dirty flag stay as they were, so a dirty repository
				// tries the network again on the next call.
				callback.onDataNotAvailable(message);
			}

		});
	}

	private void saveCardsLocally(List<CustomerCard> customerCards) {
		localDataSource.saveCustomerCards(customerCards.toArray(new CustomerCard[customerCards.size()]));
	}

	private void cacheCards(List<CustomerCard> customerCards) {
		cards = customerCards;
		cardsDirty = false;
	}
}
