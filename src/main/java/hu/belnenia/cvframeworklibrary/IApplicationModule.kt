package hu.belnenia.cvframeworklibrary

import org.koin.core.module.Module

/**
 * What an app hands to CvApplication: its Koin module and the size of its thread pool.
 */
interface IApplicationModule {
    var threadPoolSize: Int
    val modules: Module
}
