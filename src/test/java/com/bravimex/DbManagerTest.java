/*
 * Exercises the database manager with lists parsed from lenient JSON by Gson. Results are compared
 * by their JSON form, so any field lost on the way fails the match. The first test expects each
 * store call to replace all earlier rows of its table, and resetDatabase to empty only the
 * prospect table. The second saves one prospect in parts under keys. It expects a read by id, and
 * the full list, to return every part unchanged.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravimex.database.DbManager;
import com.bravimex.model.BrandItem;
import com.bravimex.model.Checklist;
import com.bravimex.model.Country;
import com.bravimex.model.HomeSliderItem;
import com.bravimex.model.PersonData;
import com.bravimex.model.Product;
import com.bravimex.model.ProspectData;
import com.bravimex.model.User;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DbManagerTest extends AppTestBase {

	private final Gson gson = new Gson();

	/**
	 * Parses a JSON array into a mutable list. Gson needs the array class to know the element
	 * type, for example HomeSliderItem[].class for slider rows.
	 */
	private <T> ArrayList<T> list(String json, Class<T[]> type) {
		return new ArrayList<T>(Arrays.asList(gson.fromJson(json, type)));
	}

	@Test
	public void storingReplacesEarlierRowsAndResetClearsOnlyProspects() {
		DbManager db = DbManager.getInstance(app());
		// First batch has ids 1 and 2. After the second store only the second batch may remain,
		// including id 3, which this batch lacks.
		db.storeHomeSliders(list("[{slider_id:1,title:'a'},{slider_id:2,title:'b'}]", HomeSliderItem[].class));
		ArrayList<HomeSliderItem> slides = list("[{slider_id:2,title:'t',subtitle:'s',image:'i',link:'l',"
				+ "youtube_url:'y',pdf_file:'p',image_see_more:'m',image_ipad:'10',image_large:'7',"
				+ "image_iphone:'ph',tablet_position:'b'},{slider_id:3,title:'c'}]", HomeSliderItem[].class);
		assertTrue(db.storeHomeSliders(slides));
		// The same replace rule is checked for brand rows: the earlier batch of ids 1 and 2 must
		// be gone after the next store.
		db.storeBrandItems(list("[{slider_id:1,title:'a'},{slider_id:2}]", BrandItem[].class));
		ArrayList<BrandItem> brands = list("[{slider_id:2,title:'t',content:'c',url:'u',background_color:'#000',"
				+ "brand_image:'i',brand_title_image:'l'}]", BrandItem[].class);
		assertTrue(db.storeBrandItems(brands));
		// The second batch repeats id 2 with different values. The expected result is one row
		// holding the later name and image, and nothing from the first batch.
		db.storeCountries(list("[{country_id:1,country_name:'México',image:'mx'},{country_id:2}]", Country[].class));
		db.storeCountries(list("[{country_id:2,country_name:'Col'},{country_id:2,country_name:'Colombia',image:'co'}]",
				Country[].class));
		// A prospect row gives the reset something to clear.
		db.saveProspectData(0, "user", new User());

		db.resetDatabase();

		assertEquals(0, db.getProspectData().size());
		assertEquals(gson.toJson(slides), gson.toJson(db.getHomeSliderItems()));
		assertEquals(gson.toJson(brands), gson.toJson(db.getBrandItems()));
		assertEquals("[{\"country_id\":2,\"country_name\":\"Colombia\",\"image\":\"co\"}]",
				gson.toJson(db.getCountries()));
	}

	@Test
	public void prospectReadsBackWhole() {
		DbManager db = DbManager.getInstance(app());
		User user = gson.fromJson("{mName:'Luis',mEmail:'luis@example.com',mPhone:'555',mCountryId:1}", User.class);
		// Passing 0 starts a new prospect. The returned row id is then used to add the other parts
		// to that same prospect.
		int id = (int) db.saveProspectData(0, "user", user);
		ArrayList<Product> products = list("[{product_id:3,name:'Té',count:2.5,thumbail:'t.png'}]", Product[].class);
		// Nested maps and lists inside person data must survive storage as well as flat fields.
		PersonData person1 = gson.fromJson("{name:'Eva',generatedPoints:120.5,mSelectedPackage:{1:2},"
				+ "mPackagesData:{1:{package_id:1,name:'Básico',total_points:100,products:[{product_id:3}]}}}",
				PersonData.class);
		PersonData person2 = gson.fromJson("{name:'Raúl',mSelectedPackage:{2:1}}", PersonData.class);
		ArrayList<Checklist> checklist = list("[{isChecked:true,check_list_id:4,name:'Kit',price:99.5,SKU:'K1'}]",
				Checklist[].class);
		db.saveProspectData(id, "products", products);
		db.saveProspectData(id, "person1", person1);
		db.saveProspectData(id, "person2", person2);
		db.saveProspectData(id, "checklist", checklist);

		ProspectData read = db.getProspectDataById(id);
		assertEquals(id, read.prospectId);
		assertEquals("Luis", read.name);
		assertEquals(gson.toJson(user), gson.toJson(read.user));
		assertEquals(gson.toJson(products), gson.toJson(read.mProducts));
		assertEquals(gson.toJson(person1), gson.toJson(read.person1Data));
		assertEquals(gson.toJson(person2), gson.toJson(read.person2Data));
		assertEquals(gson.toJson(checklist), gson.toJson(read.mChecklist));
		// The prospect from the list read must serialize the same as the one read by id.
		assertEquals(gson.toJson(read), gson.toJson(db.getProspectData().get(0)));

		// An id with no row gives an empty object rather than null: id 0, no user and an empty
		// product list.
		ProspectData unknown = db.getProspectDataById(id + 1);
		assertEquals(0, unknown.prospectId);
		assertNull(unknown.user);
		assertTrue(unknown.mProducts.isEmpty());
	}
}
