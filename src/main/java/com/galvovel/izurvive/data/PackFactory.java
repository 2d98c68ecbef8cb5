/*
 * Builds the fixed list of skin packs offered in the shop, taking titles and descriptions from
 * string resources through the given context.
 */
package com.galvovel.izurvive.data;

import android.content.Context;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.model.SkinPack;
import com.galvovel.izurvive.model.SkinType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackFactory {
	/**
	 * Each call builds new SkinPack instances in a new list, with the default pack first.
	 */
	public List<SkinPack> createSkinPacks(Context context) {
		List<SkinPack> skinPacks = new ArrayList<>();
		// The default pack has no texts and no SKU string, unlike the two packs after it.
		skinPacks.add(new SkinPack("default", Arrays.asList(SkinType.DEFAULT),
			null, null, null, true, null, false));
		// The ad-removal pack groups three skin types, the legacy premium one among them.
		skinPacks.add(new SkinPack("ad_removal", Arrays.asList(
				SkinType.PREMIUM_LEGACY,
				SkinType.PREMIUM, SkinType.CHRISTMAS_SANTA_CLAUS),
			context.getString(R.string.title_shop_premium_pack),
			context.getString(R.string.text_shop_premium_pack_short_description),
			context.getString(R.string.text_shop_premium_pack_description),
			false, "sku.advertisement.removal", true));
		skinPacks.add(new SkinPack("tactical_pack", Arrays.asList(
				SkinType.MEDIC, SkinType.SNIPER, SkinType.DRIVER, SkinType.FARMER),
			context.getString(R.string.title_shop_tactical_pack),
			context.getString(R.string.text_shop_tactical_pack_short_description),
			context.getString(R.string.text_shop_tactical_pack_description),
			false, "sku.pack.tactical", false));
		return skinPacks;
	}
}
