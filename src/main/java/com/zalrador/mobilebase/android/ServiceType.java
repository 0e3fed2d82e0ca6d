package com.zalrador.mobilebase.android;

/**
 * The screens SelectionListViewActivity and the drawer rows pass by ordinal in "Type".
 */
public enum ServiceType {
    /**
     * Ordinals start at 0 with Sales; reordering changes the number each screen is passed as.
     */
    Sales,
    SalesCompany,
    SalesStore,
    SalesDepartment,
    SalesClass,
    Top25,
    Price,
    Customer,
    Alerts,
    AlertDetail,
    Approval,
    Reports,
    InventoryAllStores,
    InventoryAllStoresSales,
    CustomerJob,
    CustomerContact
}
