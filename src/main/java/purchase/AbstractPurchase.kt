package purchase

/**
 * A product of the billing service and its purchase state.
 */
abstract class AbstractPurchase {
    abstract val sku: String

    /** Whether the store offers it now. */
    abstract val isAvailable: Boolean

    abstract val isPurchased: Boolean
}
