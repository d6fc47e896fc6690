package com.zalmerio.zero2hero.manager.router;

/**
 * What a warning is about; WarningDialog picks its buttons from it.
 */
public enum WarningType {
    WarningTypeDefault,
    WarningTypeJob,
    WarningTypeHealth,
    WarningTypeHappiness,
    WarningTypeMoney,
    WarningTypeReturnCasinoLose
}
