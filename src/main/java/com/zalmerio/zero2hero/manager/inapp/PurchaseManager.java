/*
 * Runs in-app purchasing for the game through one shared instance built on a Play Billing client.
 * At construction it opens the billing connection and builds the product catalogue from the
 * identifier lists of ProductsProvider. It hands the same client to the retrieving, purchasing and
 * restoring controllers. A connectivity receiver drives a DISABLED, PROCESSING, ENABLED cycle that
 * fetches store details for all products and then exposes modifier and booster prices.
 * purchaseProduct stores the purchase callbacks, the billing client's updates are forwarded with
 * them, and useProduct credits money or starts timed effects and consumes consumables; an hourly
 * daily money offer is kept in shared preferences.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.ZthApplication;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.BoosterPacksManager;
import com.zalmerio.zero2hero.manager.ConnectivityReceiver;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Registered as the billing client's purchase listener, so each purchase update reported by the
 * client arrives in onPurchasesUpdated. It is forwarded there with the activity and callbacks
 * saved by the most recent purchaseProduct call.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * Shared-preference keys for the daily money offer: the end time as text written by
     * dateFormatter, the discount percentage, and the chosen product id.
     */
    private static final String RANDOM_MONEY_PURCHASE_OFFER_DF = "RandomMoneyPurchaseOfferDf_v2";
    private static final String RANDOM_MONEY_PURCHASE_OFFER_DISCOUNT = "RandomMoneyPurchaseOfferDiscount_v2";
    private static final String RANDOM_MONEY_PURCHASE_OFFER_ID = "RandomMoneyPurchaseOfferId_v2";
    private static PurchaseManager sharedManager;
    private BillingClient mBillingClient;
    private final Context context;
    private Product dailyOfferMoneyProduct;
    private Runnable inPurchaseFail;
    private final PurchasingController purchasingController;
    private ConnectivityReceiver receiver;
    private final RestoringController restoringController;
    private final RetrievingController retrievingController;
    /**
     * True only while store details are associated and the device is connected; read through
     * isModifierProductsEnabled. It is kept separate from modifierProductsStatus, which tracks the
     * association request itself.
     */
    private boolean specialProductsEnabled;
    /**
     * Timing identifiers whose bonus is currently active; bonusValueForStat checks membership, and
     * addTimingId and fromTimingOnCompletion add and remove entries. getStatModifiersWithBonus
     * returns this same list, so callers see later changes.
     */
    private List<String> statModifiersWithBonus;
    private TimingManager timingManager;
    /**
     * Saved by purchaseProduct together with onPurchaseSuccess and inPurchaseFail, and handed to
     * the purchasing controller on each purchase update; cleanup sets all three to null.
     */
    private BaseActivityInterface purchaseActivityIf;
    /**
     * Catalogue grouped by ProductType ordinal. The money, salary and elixir lists are filled,
     * while the MODIFIER and BOOSTER positions hold empty lists because those types live in
     * modifierProducts and boosterProducts.
     */
    private List<List<Product>> products;
    private List<Product> flattenProducts;
    private List<Product> modifierProducts;
    private List<Product> boosterProducts;
    private ModifierProductsStatus modifierProductsStatus;
    private Runnable onPurchaseSuccess;
    /**
     * Set by the connection listener: true only after setup reported code 0, and false again once
     * the service disconnects.
     */
    private boolean billingReady;
    /**
     * Used both to write and to parse the offer end time, so stored strings round-trip in this
     * pattern; it has no seconds field.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH/mm/MM/dd/yyyy", Locale.getDefault());
    /**
     * One identifier list per ProductType ordinal.
     */
    private List<List<String>> productIdentifiers;
    private Map<String, String> modifierProductsPrices;
    /**
     * Maps a modifier product id to its timing identifier.
     */
    private Map<String, String> productRelationships;

    /**
     * Order matters here. productIdentifiers and productRelationships must be set before the
     * create methods read them, and statModifiersWithBonus must exist before
     * configureTimingManager reads and fills it. All three controllers receive the same client
     * instance, so they share its connection.
     */
    private PurchaseManager(Context context) {
        this.context = context;
        this.mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        startConnection();
        this.productIdentifiers = ProductsProvider.Companion.getInstance().productIdentifiers();
        Map<String, String> productIdsRelationships = ProductsProvider.Companion.getInstance().productIdsRelationships();
        this.productRelationships = productIdsRelationships;
        this.products = createProducts(context);
        this.modifierProducts = createModifierProducts();
        this.boosterProducts = createBoosterProducts();
        // The flattened list covers only the first three types, since the MODIFIER and BOOSTER
        // lists inside products are empty.
        this.flattenProducts = new ArrayList();
        for (List<Product> products : this.products) {
            this.flattenProducts.addAll(products);
        }
        BillingClient mBillingClient = this.mBillingClient;
        this.retrievingController = new RetrievingController(mBillingClient);
        this.purchasingController = new PurchasingController(mBillingClient);
        this.restoringController = new RestoringController(context, mBillingClient);
        this.statModifiersWithBonus = new ArrayList();
        this.modifierProductsStatus = ModifierProductsStatus.DISABLED;
        configureTimingManager(context);
        configureSpecialProductsAssociation(context);
    }

    /**
     * The first caller's context is kept for the instance's lifetime. Later calls return the same
     * instance and ignore their context argument.
     */
    public static PurchaseManager getSharedManager(Context context) {
        if (sharedManager == null) {
            sharedManager = new PurchaseManager(context);
        }
        return sharedManager;
    }

    /**
     * Can be called again to reconnect, as retrieveProductInformation does when billingReady is
     * false.
     */
    private void startConnection() {
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("BILLING", "setup failed");
                PurchaseManager.this.billingReady = false;
            }

            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.i("BILLING", "setup finished");
                // 0 is the billing library's success code. Any other code leaves billingReady
                // unchanged.
                if (billingResponseCode == 0) {
                    Log.i("BILLING", "setup is OK");
                    PurchaseManager.this.billingReady = true;
                    return;
                }
                Log.i("BILLING", "setup failed, code: " + billingResponseCode);
            }
        });
    }

    /**
     * Builds one Product list per identifier list, matching each identifier by position to the
     * prize, image and description tables below. For the first three types, an identifier list
     * longer than its table throws IndexOutOfBoundsException, and more than five lists overflow
     * ProductType.values().
     */
    private List<List<Product>> createProducts(Context context) {
        List<List<String>> piList = this.productIdentifiers;
        List<Long> moneyPrizes = new ArrayList<Long>() {
            {
                add(10000L);
                add(35000L);
                add(90000L);
                add(220000L);
                add(1200000L);
                add(3000000L);
            }
        };
        List<Long> jobPrizes = new ArrayList<Long>() {
            {
                add(1800000L);
                add(18000000L);
                add(172800000L);
                add(-1L);
            }
        };
        List<Long> healthPrizes = new ArrayList<Long>() {
            {
                add(1800000L);
                add(18000000L);
                add(172800000L);
            }
        };
        // The rows of prizes, images and descriptions are indexed by ProductType ordinal (money,
        // salary, elixir), so their order has to follow the enum.
        List<List<Long>> prizes = new ArrayList<List<Long>>() {
            {
                add(moneyPrizes);
                add(jobPrizes);
                add(healthPrizes);
            }
        };
        List<String> moneyImages = new ArrayList<String>() {
            {
                add("ic_card_1");
                add("ic_card_2");
                add("ic_card_3");
                add("ic_card_4");
                add("ic_card_1");
                add("ic_card_2");
            }
        };
        List<String> jobImages = new ArrayList<String>() {
            {
                add("ic_job");
                add("ic_job");
                add("ic_job");
                add("ic_job");
            }
        };
        List<String> healthImages = new ArrayList<String>() {
            {
                add("ic_elixir");
                add("ic_elixir");
                add("ic_elixir");
            }
        };
        List<List<String>> images = new ArrayList<List<String>>() {
            {
                add(moneyImages);
                add(jobImages);
                add(healthImages);
            }
        };
        List<Integer> moneyDescriptions = new ArrayList<Integer>() {
            {
                Integer valueOf = Integer.valueOf(R.string.product_money_10000_description);
                add(valueOf);
                add(valueOf);
                add(valueOf);
                add(valueOf);
                add(valueOf);
                add(valueOf);
            }
        };
        List<Integer> jobDescriptions = new ArrayList<Integer>() {
            {
                add(Integer.valueOf(R.string.product_salary_x2_2hours_description));
                add(Integer.valueOf(R.string.product_salary_x2_5days_description));
                add(Integer.valueOf(R.string.product_salary_x2_20days_description));
                add(Integer.valueOf(R.string.product_salary_x2_inf_description));
            }
        };
        List<Integer> healthDescriptions = new ArrayList<Integer>() {
            {
                add(Integer.valueOf(R.string.product_salary_x2_2hours_description));
                add(Integer.valueOf(R.string.product_salary_x2_5days_description));
                add(Integer.valueOf(R.string.product_salary_x2_20days_description));
            }
        };
        List<List<Integer>> descriptions = new ArrayList<List<Integer>>() {
            {
                add(moneyDescriptions);
                add(jobDescriptions);
                add(healthDescriptions);
            }
        };
        List<List<Product>> products = new ArrayList<>();
        for (int i = 0; i < piList.size(); i++) {
            List<String> innerList = piList.get(i);
            List<Product> innerProducts = new ArrayList<>();
            // Position i in the identifier lists selects the type, e.g. the list at index 1
            // becomes X2_SALARY products.
            ProductType productType = ProductType.values()[i];
            for (int j = 0; j < innerList.size(); j++) {
                String productId = innerList.get(j);
                // The ".c" suffix marks a consumable; useProduct uses the same suffix to decide
                // whether to consume a purchase.
                PurchaseType purchaseType = productId.endsWith(".c") ? PurchaseType.CONSUMABLE : PurchaseType.NON_CONSUMABLE;
                // MODIFIER and BOOSTER identifiers are skipped here, which leaves empty lists at
                // their positions.
                if (productType.ordinal() < ProductType.MODIFIER.ordinal()) {
                    double bonusValue = 0.0d;
                    long prize = 0;
                    long duration = 0;
                    int preview = 0;
                    int description = descriptions.get(i).get(j).intValue();
                    String imageString = images.get(i).get(j);
                    String bonusForStat = null;
                    switch (productType) {
                        case MONEY:
                            // For money, the bonus is the amount credited, e.g. the first money
                            // identifier gets 10000.0. Salary and elixir use the fixed bonus
                            // values 2.0 and 6.0 and take their prize entry as the duration
                            // instead.
                            bonusValue = prizes.get(i).get(j).longValue();
                            preview = ResourceHelper.getDrawableResource(context, imageString);
                            duration = 0;
                            bonusForStat = "money_stat";
                            break;
                        case X2_SALARY:
                            bonusValue = 2.0d;
                            preview = ResourceHelper.getDrawableResource(context, imageString);
                            duration = prizes.get(i).get(j).longValue();
                            bonusForStat = "job_stat";
                            break;
                        case LIFE_ELIXIR:
                            bonusValue = 6.0d;
                            preview = ResourceHelper.getDrawableResource(context, imageString);
                            duration = prizes.get(i).get(j).longValue();
                            bonusForStat = "health_stat happiness_stat";
                            break;
                        default:
                            break;
                    }
                    // Non-consumables get prize -1, and consumables copy the duration, which is 0
                    // for money. For example, a consumable salary identifier at position 1 gets
                    // prize 18000000.
                    if (purchaseType == PurchaseType.NON_CONSUMABLE) {
                        prize = -1;
                    } else {
                        prize = duration;
                    }
                    Product product = new Product(productId, description, productType, preview, Double.valueOf(bonusValue), prize, bonusForStat);
                    innerProducts.add(product);
                }
            }
            // Added even when empty, so that list positions keep matching ProductType ordinals.
            products.add(new ArrayList(innerProducts));
        }
        return products;
    }

    /**
     * Each modifier is created with prize -1 and the timing identifier mapped from its product id.
     * That identifier is null when the id has no entry in productRelationships.
     */
    private List<Product> createModifierProducts() {
        List<String> productIdentifiers = this.productIdentifiers.get(ProductType.MODIFIER.ordinal());
        List<Product> array = new ArrayList<>(productIdentifiers.size());
        Map<String, String> timingIdentifiers = this.productRelationships;
        for (String productIdentifier : productIdentifiers) {
            array.add(new Product(productIdentifier, ProductType.MODIFIER, -1, timingIdentifiers.get(productIdentifier)));
        }
        return array;
    }

    /**
     * Booster products carry prize 0 and no timing identifier; their displayed prices are set
     * later in onProductsAssociated.
     */
    private List<Product> createBoosterProducts() {
        List<String> productIdentifiers = this.productIdentifiers.get(ProductType.BOOSTER.ordinal());
        List<Product> array = new ArrayList<>(productIdentifiers.size());
        for (String productIdentifier : productIdentifiers) {
            array.add(new Product(productIdentifier, ProductType.BOOSTER, 0L, null));
        }
        return array;
    }

    /**
     * Starts timing for every timing identifier among the productRelationships values. If nothing
     * is in statModifiersWithBonus afterwards, it seeds the list with identifiers the timing
     * manager already holds that are not among those values.
     */
    private void configureTimingManager(Context context) {
        List<String> timingIdentifiers = new ArrayList<>(this.productRelationships.values());
        TimingManager manager = TimingManager.getSharedManager();
        this.timingManager = manager;
        manager.beginTiming(context, this, timingIdentifiers);
        if (this.statModifiersWithBonus.size() == 0) {
            for (String registeredIdentifier : new ArrayList<>(this.timingManager.allIdentifiersForTiming())) {
                if (!timingIdentifiers.contains(registeredIdentifier)) {
                    this.statModifiersWithBonus.add(registeredIdentifier);
                }
            }
        }
    }

    /**
     * Each connectivity broadcast goes to onConnectionChanged with this same context;
     * unregisterReceiver removes the receiver.
     */
    private void configureSpecialProductsAssociation(final Context context) {
        this.receiver = new ConnectivityReceiver(isConnected -> onConnectionChanged(context, isConnected));
        context.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * State machine for store association. A connection while DISABLED starts association, any
     * change while PROCESSING keeps special products off, and once ENABLED the flag follows
     * connectivity. A failed association returns to DISABLED, so the next connected broadcast
     * retries.
     */
    private void onConnectionChanged(Context context, boolean isConnected) {
        switch (this.modifierProductsStatus) {
            case DISABLED:
                if (isConnected) {
                    associateProductsIfNeeded(context);
                    return;
                }
                return;
            case PROCESSING:
                this.specialProductsEnabled = false;
                return;
            case ENABLED:
                this.specialProductsEnabled = isConnected;
                return;
            default:
                return;
        }
    }

    /**
     * Requests store details for boosters, modifiers and all catalogue products in one call. It
     * does not consult billingReady; success and failure arrive through the two callbacks.
     */
    private void associateProductsIfNeeded(final Context context) {
        this.modifierProductsStatus = ModifierProductsStatus.PROCESSING;
        this.specialProductsEnabled = false;
        List<Product> products = new ArrayList<>();
        products.addAll(this.boosterProducts);
        products.addAll(this.modifierProducts);
        products.addAll(this.flattenProducts);
        silentRetrieveInformationForProducts(context, products,
                () -> onProductsAssociated(context),
                this::onProductsAssociationFailed);
    }

    /**
     * Builds a price table keyed by timing identifier, skipping modifiers that lack a fetched
     * price or a mapping, then marks the association as done.
     */
    private void onProductsAssociated(Context context) {
        Map<String, String> productIdRelationships = this.productRelationships;
        Map<String, String> modifierPrices = new HashMap<>();
        for (Product product : this.modifierProducts) {
            String timingIdentifier = productIdRelationships.get(product.getProductId());
            if (product.getFormattedPrice() != null && timingIdentifier != null) {
                modifierPrices.put(timingIdentifier, product.getFormattedPrice());
            }
        }
        this.modifierProductsPrices = modifierPrices;
        this.modifierProductsStatus = ModifierProductsStatus.ENABLED;
        this.specialProductsEnabled = true;
        List<Product> moneyProducts = this.products.get(0);
        List<Product> nativeProducts = this.products.get(1);
        // Booster packs show borrowed prices: the first takes the third money product's price, and
        // the second and third take the second salary product's price. This needs at least three
        // boosters, three money products and two salary products, or get throws.
        this.boosterProducts.get(0).setFakeFormattedPrice(moneyProducts.get(2).getFormattedPrice());
        this.boosterProducts.get(1).setFakeFormattedPrice(nativeProducts.get(1).getFormattedPrice());
        this.boosterProducts.get(2).setFakeFormattedPrice(nativeProducts.get(1).getFormattedPrice());
        BoosterPacksManager.getSharedManager(context).prepare();
    }

    private void onProductsAssociationFailed() {
        this.modifierProductsStatus = ModifierProductsStatus.DISABLED;
    }

    /**
     * When billing is not ready, the connection is restarted and failHandler runs at once, without
     * waiting for setup to finish. Otherwise details are fetched for the flattened catalogue only.
     */
    public void retrieveProductInformation(Runnable callback, Runnable failHandler) {
        if (!this.billingReady) {
            startConnection();
            failHandler.run();
            return;
        }
        this.retrievingController.retrieveProductsInfo(this.flattenProducts, callback, failHandler);
    }

    private void silentRetrieveInformationForProducts(Context context, List<Product> products, Runnable callback, Runnable failHandler) {
        this.retrievingController.retrieveProductsInfo(products, callback, failHandler);
    }

    /**
     * Marks a timing identifier as active, so bonusValueForStat reports its bonus.
     */
    void addTimingId(String timingId) {
        this.statModifiersWithBonus.add(timingId);
    }

    /**
     * Removes one occurrence; an identifier that is not present is ignored.
     */
    void fromTimingOnCompletion(String completedTimingId) {
        this.statModifiersWithBonus.remove(completedTimingId);
    }

    /**
     * The index is a ProductType ordinal; 3 and 4 return empty lists.
     */
    public List<Product> getProducts(int index) {
        return this.products.get(index);
    }

    /**
     * Drops the references saved by purchaseProduct. An update arriving afterwards is forwarded
     * with nulls.
     */
    void cleanup() {
        this.purchaseActivityIf = null;
        this.onPurchaseSuccess = null;
        this.inPurchaseFail = null;
    }

    public interface PurchaseRestoreListener {
        void onPurchaseRestoreError();

        void onPurchaseRestoreSuccess(int i);
    }

    public void restorePurchases(PurchaseRestoreListener restoreListener) {
        this.restoringController.restorePurchasesWithProducts(restoreListener);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        this.purchasingController.onPurchasesUpdated(this.context, responseCode, purchases, this.purchaseActivityIf, this.onPurchaseSuccess, this.inPurchaseFail);
    }

    public List<String> getStatModifiersWithBonus() {
        return this.statModifiersWithBonus;
    }

    /**
     * Saves the activity and callbacks for the asynchronous onPurchasesUpdated and pauses the
     * engine before starting the purchase. A second call before the update arrives replaces them.
     */
    public void purchaseProduct(BaseActivityInterface purchaseActivityIf, Product product, Runnable onPurchaseSuccess, Runnable purchaseCancel) {
        this.purchaseActivityIf = purchaseActivityIf;
        this.onPurchaseSuccess = onPurchaseSuccess;
        this.inPurchaseFail = purchaseCancel;
        LifeEngine.getSharedEngine(purchaseActivityIf.get()).pause();
        this.purchasingController.purchaseProduct(purchaseActivityIf.get(), product, onPurchaseSuccess, purchaseCancel);
    }

    /**
     * Reads the discount stored by saveEndDateForIdentifier alongside the current offer.
     */
    String getDailyOfferDiscount(Context context) {
        return SharedPrefsHelper.getString(context, RANDOM_MONEY_PURCHASE_OFFER_DISCOUNT);
    }

    /**
     * Picks 15, 20 or 30 with equal chance and returns it as text.
     */
    String getRandomSpecialOfferDiscount() {
        List<String> discounts = new ArrayList<String>() {
            {
                add("15");
                add("20");
                add("30");
            }
        };
        return discounts.get(new Random().nextInt(discounts.size()));
    }

    /**
     * True while the timing manager holds a timing for that identifier; ownership is read from
     * timing state, not from the billing client.
     */
    public boolean isPurchasedNonConsumableWithTimingIdentifier(String timingIdentifier) {
        return this.timingManager.hasTimingForObjectWithIdentifier(timingIdentifier);
    }

    /**
     * Returns the cached offer while the stored end time has not passed; on first use the stored
     * id is looked up through containsIdentifier. When the time has passed or fails to parse, the
     * first eligible product with a different id is chosen and a new end time is saved. With
     * eligible amounts 90000, 220000, 1200000 and 3000000, the offer moves from 90000 to 220000,
     * and from any other amount back to 90000. With nothing stored, a random id is saved and then
     * replaced in the same way.
     */
    public Product getDailyOfferProduct() {
        String randomProductId;
        String currentProductId = SharedPrefsHelper.getString(this.context, RANDOM_MONEY_PURCHASE_OFFER_ID);
        String endDate = SharedPrefsHelper.getString(this.context, RANDOM_MONEY_PURCHASE_OFFER_DF);
        // The offer is rotated unless a stored one is still valid
        boolean needsChange = true;
        if (currentProductId == null || endDate == null) {
            randomProductId = getProductExcludingProductId(null, null, null).getProductId();
            saveEndDateForIdentifier(randomProductId);
        } else {
            randomProductId = currentProductId;
            try {
                Date date = this.dateFormatter.parse(endDate);
                Date currentDate = new Date();
                // An end time equal to now still counts as valid.
                if (currentDate.compareTo(date) <= 0) {
                    needsChange = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (needsChange) {
            this.dailyOfferMoneyProduct = getProductExcludingProductId(randomProductId, null, null);
            saveEndDateForIdentifier(this.dailyOfferMoneyProduct.getProductId());
        }
        if (this.dailyOfferMoneyProduct == null) {
            this.dailyOfferMoneyProduct = getProductExcludingProductId(null, randomProductId, null);
        }
        return this.dailyOfferMoneyProduct;
    }

    /**
     * Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the end time is the
     * start of the next hour: 14:37 becomes 15:00. The id, the end time and a fresh random
     * discount are saved together.
     */
    private void saveEndDateForIdentifier(String identifier) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(new Date());
        calendar.add(11, 1);
        calendar.set(12, 0);
        calendar.set(13, 0);
        Date resultDate = calendar.getTime();
        SharedPrefsHelper.setString(this.context, RANDOM_MONEY_PURCHASE_OFFER_ID, identifier);
        SharedPrefsHelper.setString(this.context, RANDOM_MONEY_PURCHASE_OFFER_DF, this.dateFormatter.format(resultDate));
        SharedPrefsHelper.setString(this.context, RANDOM_MONEY_PURCHASE_OFFER_DISCOUNT, getRandomSpecialOfferDiscount());
    }

    /**
     * Sorts money products by bonus ascending. Only the first non-null argument, checked in the
     * order exclude, contains, position, is used, and all nulls pick at random. Exclude returns
     * the first remaining product with a different id and contains returns the one with that id;
     * both return null when nothing matches. Fewer than two money products make the removals
     * throw.
     */
    private Product getProductExcludingProductId(String excludeIdentifier, String containsIdentifier, Integer sortPosition) {
        List<Product> moneyProducts = new ArrayList<>();
        for (Product product : this.flattenProducts) {
            if (product.getProductType() == ProductType.MONEY) {
                moneyProducts.add(product);
            }
        }
        Collections.sort(moneyProducts, (first, second) -> Double.compare(first.getBonusValue(), second.getBonusValue()));
        // The two smallest money products are never offered
        moneyProducts.remove(0);
        moneyProducts.remove(0);
        if (excludeIdentifier != null) {
            for (Product item : moneyProducts) {
                if (!excludeIdentifier.equals(item.getProductId())) {
                    return item;
                }
            }
            return null;
        } else if (containsIdentifier != null) {
            for (Product item2 : moneyProducts) {
                if (containsIdentifier.equals(item2.getProductId())) {
                    return item2;
                }
            }
            return null;
        } else if (sortPosition != null) {
            return moneyProducts.get(sortPosition.intValue());
        } else {
            return moneyProducts.get(new Random().nextInt(moneyProducts.size()));
        }
    }

    /**
     * Null until the first successful association. Keys are timing identifiers and values are
     * formatted store prices.
     */
    public Map<String, String> getModifierProductsPrices() {
        return this.modifierProductsPrices;
    }

    public boolean isModifierProductsEnabled() {
        return this.specialProductsEnabled;
    }

    public List<Product> getModifierProducts() {
        return this.modifierProducts;
    }

    public enum ProductType {
        MONEY,
        X2_SALARY,
        LIFE_ELIXIR,
        MODIFIER,
        BOOSTER
    }

    /**
     * Returns the first salary product's bonus (2.0) when both the stat and the list hold
     * "job_stat". The combined health and happiness key returns the first elixir's bonus (6.0) in
     * the same way, and anything else gives 0.0.
     */
    public double bonusValueForStat(String stat) {
        double value;
        if (stat.equals("job_stat") && this.statModifiersWithBonus.contains("job_stat")) {
            value = this.products.get(1).get(0).getBonusValue();
        } else {
            value = 0.0d;
        }
        if (stat.equals("health_stat happiness_stat") && this.statModifiersWithBonus.contains("health_stat happiness_stat")) {
            return this.products.get(2).get(0).getBonusValue();
        }
        return value;
    }

    /**
     * Pauses the engine, then fetches store details for just these two products in one request.
     */
    public void retrieveDailyProductInfo(Product specialProduct, Product dailyOfferProduct, Runnable callback, Runnable failHandler) {
        LifeEngine.getSharedEngine(this.context).pause();
        ArrayList<Product> products = new ArrayList<Product>() {
            {
                add(specialProduct);
                add(dailyOfferProduct);
            }
        };
        this.retrievingController.retrieveProductsInfo(products, callback, failHandler);
    }

    /**
     * Non-silent form: posts a purchase or restore message when a session exists.
     */
    void useProduct(Context context, Product product, boolean restore, Purchase purchase) {
        useProduct(context, product, restore, purchase, false);
    }

    /**
     * Applies a bought or restored product. Ads are turned off first, for every product type.
     */
    void useProduct(Context context, Product product, boolean restore, Purchase purchase, boolean silent) {
        SharedPrefsHelper.setBoolean(context, "ads_enabled", false);
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (!silent && session != null) {
            int id = restore ? R.string.label_restore_product_format : R.string.label_purchase_product_format;
            String actionText = String.format(context.getString(id), product.getLocalizedTitle());
            session.addEventMessage(new Message(context, actionText, Message.MessageType.POSITIVE));
        }
        switch (product.getProductType()) {
            case MONEY:
                // Money is added by its bonus value, e.g. 90000.0 for the third money product.
                LifeEngine.getSharedEngine(context).getSession().getStat("money_stat").updateValue(context, product.getBonusValue());
                break;
            case X2_SALARY:
            case LIFE_ELIXIR:
            case MODIFIER:
                // Timed products go to the timing manager; BOOSTER changes no stat here.
                TimingManager.getSharedManager().updateTimingForObject(product);
                break;
            default:
                break;
        }
        // Only purchases whose SKU carries the consumable suffix are consumed, so they can be
        // bought again; a null purchase skips consumption.
        if (purchase != null && purchase.getSku().endsWith(".c")) {
            consumePurchase(purchase.getPurchaseToken());
        }
    }

    List<List<Product>> getProducts() {
        return this.products;
    }

    /**
     * Matches by suffix and returns the first hit in type order, then list order, or null when
     * nothing matches. Modifiers and boosters are never found, since their lists in products are
     * empty.
     */
    public Product findProduct(String identifierEnd) {
        for (List<Product> listProducts : this.products) {
            for (Product inProduct : listProducts) {
                if (inProduct.getProductId().endsWith(identifierEnd)) {
                    return inProduct;
                }
            }
        }
        return null;
    }

    public List<Product> getBoosterPackProducts() {
        return this.boosterProducts;
    }

    public void applicationResumed() {
        this.timingManager.applicationResumed();
    }

    public void applicationPaused() {
        this.timingManager.applicationPaused();
    }

    /**
     * Consumption is fire-and-forget: the result is only logged, and nothing is retried or
     * reported to callers.
     */
    void consumePurchase(String purchaseToken) {
        ConsumeResponseListener listener = (responseCode, outToken) -> {
            if (responseCode == 0) {
                Log.i("Consume after restore", "OK");
            } else {
                Log.i("Consume after restore", "failed");
            }
        };
        this.mBillingClient.consumeAsync(purchaseToken, listener);
    }

    /**
     * Does nothing when no receiver was registered.
     */
    public void unregisterReceiver(ZthApplication zthApplication) {
        ConnectivityReceiver connectivityReceiver = this.receiver;
        if (connectivityReceiver != null) {
            zthApplication.unregisterReceiver(connectivityReceiver);
        }
    }

    public enum PurchaseType {
        CONSUMABLE,
        NON_CONSUMABLE
    }

    /**
     * DISABLED means not associated or the last attempt failed, PROCESSING means a request is in
     * flight, and ENABLED means store details were fetched.
     */
    public enum ModifierProductsStatus {
        DISABLED,
        PROCESSING,
        ENABLED
    }
}
