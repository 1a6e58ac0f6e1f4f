/*
 * Holds a process-wide registry that lazily creates one controller, cache, storage provider and
 * repository per SDK instance, keyed by instanceMeta.instanceId. Each getter reads its map without
 * locking. Only on a miss does it lock on the InAppManager class, read again, and then create and
 * store the object, so concurrent first calls for one id end up with a single object.
 * getControllerMap and getCacheMap return the live maps, which lets InAppModuleManager iterate
 * over all instances.
 */
package inapp

import android.content.Context
import repository.InAppCache
import repository.InAppRepository
import local.ContextualStorage
import remote.LocalSource
import remote.RemoteSource
import core.SdkInstance
import sdk.NotificationManager2
import java.util.LinkedHashMap

internal object InAppManager {

    private val controllerMap: MutableMap<String, InAppController> = LinkedHashMap()

    private var storageMap: MutableMap<String, InAppStorageProvider> = LinkedHashMap()

    private val repositoryMap: MutableMap<String, InAppRepository> = LinkedHashMap()

    private val cacheMap: MutableMap<String, InAppCache> = LinkedHashMap()

    internal fun getController(sdkInstance: SdkInstance): InAppController =
        controllerMap[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppManager::class.java) {
            controllerMap[sdkInstance.instanceMeta.instanceId] ?: InAppController(sdkInstance).also {
                controllerMap[sdkInstance.instanceMeta.instanceId] = it
            }
        }

    internal fun getInAppCache(sdkInstance: SdkInstance): InAppCache =
        cacheMap[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppManager::class.java) {
            cacheMap[sdkInstance.instanceMeta.instanceId] ?: InAppCache().also {
                cacheMap[sdkInstance.instanceMeta.instanceId] = it
            }
        }

    /**
     * Returns the live map, not a copy; InAppModuleManager iterates its values on app background.
     */
    fun getControllerMap(): MutableMap<String, InAppController> {
        return controllerMap
    }

    /**
     * Live map; resetShowInAppState walks every entry to clear screen states.
     */
    fun getCacheMap(): MutableMap<String, InAppCache> {
        return cacheMap
    }

    internal fun getStorageProvider(sdkInstance: SdkInstance): InAppStorageProvider {
        return storageMap[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppManager::class.java) {
            storageMap[sdkInstance.instanceMeta.instanceId] ?: InAppStorageProvider(sdkInstance).also {
                storageMap[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    /**
     * The repository is built from the context given on the first call for an id; later calls
     * return the cached instance, and the context they pass is not used.
     */
    internal fun getRepository(context: Context, sdkInstance: SdkInstance) =
        repositoryMap[sdkInstance.instanceMeta.instanceId] ?: synchronized(InAppManager::class.java) {

            repositoryMap[sdkInstance.instanceMeta.instanceId] ?: InAppRepository(
                contextualStorage = ContextualStorage(
                    context, NotificationManager2.getDeviceStorage(context, sdkInstance),
                    sdkInstance
                ),
                remoteSource = RemoteSource(
                    sdkInstance,
                    LocalSource(sdkInstance, NotificationManager2.getLocalStorage(context, sdkInstance))
                ),
                sdkInstance = sdkInstance
            ).also {
                repositoryMap[sdkInstance.instanceMeta.instanceId] = it
            }
        }
}
