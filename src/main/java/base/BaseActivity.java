package base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import butterknife.ButterKnife;

import app.utils.PremiumFacade;

import com.evmeria.shrethis.appshare.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.StoreProduct;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of the paywall screens: sets the subclass layout and binds it, holds the remote config,
 * loads store products and starts purchases through the billing service, and reports the premium
 * state (PremiumFacade's) to onProStatusChanged, at once and on each change.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Disposable proStatusSubscription;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        proStatusSubscription = PremiumFacade.observePremium().subscribe(this::onProStatusChanged);
    }

    protected void onProStatusChanged(boolean paid) {
    }

    protected boolean isPro() {
        return PremiumFacade.isPremium();
    }

    protected FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    /** Fetches and activates the remote config; onRemoteConfigLoaded follows on the main thread. */
    protected void initRemoteConfig() {
        getRemoteConfig().fetchAndActivate().addOnCompleteListener(this, task -> onRemoteConfigLoaded(task.isSuccessful()));
    }

    protected void onRemoteConfigLoaded(boolean success) {
    }

    /** Shows or hides the layout's progress bar, where it has one. */
    protected void setLoading(boolean loading) {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null)
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** The product of an offering (null: the default offering), or null when it has none. */
    protected void loadProduct(String offeringId, Consumer<StoreProduct> callback) {
        Purchases.getSharedInstance().getOfferingProduct(offeringId, callback);
    }

    /** Starts the purchase of the offering's product; a completed purchase shows as a change of the premium state. */
    protected void purchase(String offeringId) {
        loadProduct(offeringId, product -> {
            if (product != null && !isFinishing())
                Purchases.getSharedInstance().purchaseProduct(this, product);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proStatusSubscription != null)
            proStatusSubscription.dispose();
    }
}
