/*
 * Captures TaskRunner as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.events.TaskRunner
import com.github.salomonbrys.kodein.TypeReference

class TaskRunnerTypeToken internal constructor(): TypeReference<TaskRunner>()
