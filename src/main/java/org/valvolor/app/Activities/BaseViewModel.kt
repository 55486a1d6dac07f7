package org.valvolor.app.Activities

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import org.valvolor.api.Models.User

/**
 * Base View Model, providing us with error and isLoading logic
 *
 * @property userSessionData data of the logged in user
 */
abstract class BaseViewModel(val userSessionData: User) : ViewModel() {
    /**
     * Starts at false so isLoading() has a value to unwrap before any setLoading call.
     */
    val loadingStatus = MutableLiveData(false)
    val error = MutableLiveData<Throwable>()
    val disposables = ArrayList<Disposable>()

    /**
     * This method is used to set the isLoading status
     */
    fun setLoading(value: Boolean) {
        // LiveData accepts a direct value assignment only on the main thread, so call this from
        // there.
        loadingStatus.value = value
    }

    /**
     * This method is used to log errors and stop the loading status
     */
    fun handleError(error: Throwable) {
        Log.e("VIEW_MODEL_ERROR", "Error => ${error.message}", error)

        setLoading(false)
    }

    /**
     * This method is used on the data loading process
     */
    abstract fun loadData()

    /**
     * This method is used to dispose the disposables made on fetching data from server and others for memory release and leaks prevention
     */
    override fun onCleared() {
        super.onCleared()
        disposables.forEach { disposable -> disposable.dispose() }
    }

    /**
     * Current loading status
     */
    var isLoading: Boolean
        get() = loadingStatus.value!!
        @JvmName("setIsLoading") set(value) = setLoading(value)
}
