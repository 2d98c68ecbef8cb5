/*
 * Holds the skin packs with their purchase state, restored from PackPurchaseCache at construction,
 * and publishes them through a BehaviorRelay so an observer gets the current list on subscribe and
 * again on each change. A purchase change replaces the pack with a new SkinPack and pushes a
 * copied list. A second relay carries string settings keyed by name, and per-pack, any-purchased
 * and per-key streams are derived from these two relays.
 */
package com.galvovel.izurvive.data;

import com.galvovel.izurvive.model.SkinPack;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackManager {
	/**
	 * Working list mirrored into the relay; only setPackPurchased replaces its entries.
	 */
	private List<SkinPack> packs = new ArrayList<>();
	private PackPurchaseCache purchaseCache = new PackPurchaseCache();
	private HashMap<String, String> settings = new HashMap<>();

	private BehaviorRelay<List<SkinPack>> packsRelay;
	private BehaviorRelay<HashMap<String, String>> settingsRelay;

	public PackManager(List<SkinPack> packs) {
		for (SkinPack pack : packs) {
			// Each pack is rebuilt with its cached purchase flag, so the packs passed in are not
			// stored themselves.
			boolean isPurchased = purchaseCache.loadPurchaseState(pack);
			this.packs.add(new SkinPack(pack, isPurchased));
		}

		// The relay starts with a copy, so later changes to packs do not alter the list already
		// emitted.
		packsRelay = BehaviorRelay.createDefault((List<SkinPack>) new ArrayList<>(this.packs));
		settingsRelay = BehaviorRelay.createDefault(new HashMap<String, String>());
	}

	/**
	 * Emits all packs and all purchase changes.
	 */
	public Observable<List<SkinPack>> observePacks() {
		return packsRelay.hide();
	}

	/**
	 * Checks if at least one pack was purchased and emits every further change.
	 */
	public Observable<Boolean> observeAnyPurchased() {
		// Maps each emitted list to whether any pack is purchased and drops repeats, so
		// subscribers see only changes of that flag.
		return packsRelay
			.hide()
			.map(new Function<List<SkinPack>, Boolean>() {
				@Override
				public Boolean apply(List<SkinPack> skinPacks) throws Exception {
					for (SkinPack pack : skinPacks) {
						if (pack.isPurchased()) {
							return true;
						}
					}
					return false;
				}
			})
			.distinctUntilChanged();
	}

	public boolean hasPurchasedPack() {
		for (SkinPack pack : packs) {
			if (pack.isPurchased()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Emits the pack with this id from every list emission; lists without it are filtered out, so
	 * an unknown id emits nothing.
	 */
	public Observable<SkinPack> observePackById(final String id) {
		return packsRelay
			.hide()
			.filter(new Predicate<List<SkinPack>>() {
				@Override
				public boolean test(List<SkinPack> skinPacks) throws Exception {
					for (SkinPack pack : skinPacks) {
						if (pack.getId().equals(id)) {
							return true;
						}
					}
					return false;
				}
			})
			.map(new Function<List<SkinPack>, SkinPack>() {
				@Override
				public SkinPack apply(List<SkinPack> skinPacks) throws Exception {
					for (SkinPack pack : skinPacks) {
						if (pack.getId().equals(id)) {
							return pack;
						}
					}
					// We filtered before, so we should not reach this point!
					return null;
				}
			});
	}

	public Observable<String> observeSetting(final String key) {
		// Emits the value for key on every settings emission that contains it, including repeats
		// when only another key changed.
		return settingsRelay
			.hide()
			.filter(new Predicate<HashMap<String, String>>() {
				@Override
				public boolean test(HashMap<String, String> stringStringHashMap) throws Exception {
					return stringStringHashMap.containsKey(key);
				}
			})
			.map(new Function<HashMap<String, String>, String>() {
				@Override
				public String apply(HashMap<String, String> stringStringHashMap) throws Exception {
					return stringStringHashMap.get(key);
				}
			});
	}

	/**
	 * Updates the purchased state of a pack which also triggers new items to the
	 * purchase state observing gui.
	 */
	public void setPackPurchased(SkinPack pack, boolean isPurchased) {
		// indexOf uses SkinPack.equals to find the stored pack; an unknown pack is ignored.
		int id = packs.indexOf(pack);
		if (id == -1) {
			return;
		}
		SkinPack existingPack = packs.get(id);
		// Nothing is written or emitted when the state is unchanged.
		if (existingPack.isPurchased() != isPurchased) {
			purchaseCache.savePurchaseState(pack, isPurchased);
			packs.set(id, new SkinPack(existingPack, isPurchased));
			// To trigger the change for the observers we create a new instance of the list.
			List<SkinPack> packs = new ArrayList<>(this.packs);
			packsRelay.accept(packs);
		}
	}

	/**
	 * value must not be null, since equals is called on it.
	 */
	public void putSetting(String key, String value) {
		if (!value.equals(settings.get(key))) {
			settings.put(key, value);
			// The same map instance is emitted each time, so observers see later puts in maps they
			// already received.
			settingsRelay.accept(settings);
		}
	}

	public List<SkinPack> getPacks() {
		// Returns the internal list itself, not a copy.
		return packs;
	}

	public boolean hasPacks() {
		return !this.packs.isEmpty();
	}
}
