/*
 * Creates view models from one process-wide factory that keeps the Application. getInstance builds
 * the single instance lazily under a lock. create returns a DetailViewModel when the requested
 * class is DetailViewModel or one of its supertypes, and throws for any other class.
 */
package com.lorlalin.core.options.tile

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.support.annotation.VisibleForTesting
import kotlin.jvm.Volatile

/**
 * Factory for ViewModels
 */
class ViewModelFactory private constructor(
    private val application: Application
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>) =
        (with(modelClass) {
            when {
                isAssignableFrom(DetailViewModel::class.java) ->
                    DetailViewModel(application)
                else ->
                    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        } as T)

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile private var INSTANCE: ViewModelFactory? = null

        fun getInstance(application: Application) =
            INSTANCE ?: synchronized(ViewModelFactory::class.java) {
                // This second null check inside the lock stops two threads that both saw null from
                // creating two factories. Later calls reuse the Application passed first.
                INSTANCE ?: ViewModelFactory(application)
                    .also { INSTANCE = it }
            }

        @VisibleForTesting fun destroyInstance() {
            INSTANCE = null
        }
    }
}
