/*
 * Kodein provider that ignores its scope and creates a new TaskRunner on each call.
 */
package au.com.ds.app

import au.com.ds.ma.events.TaskRunner
import com.github.salomonbrys.kodein.Kodein

internal object TaskRunnerProvider : (Kodein) -> TaskRunner {
    override fun invoke(scope: Kodein): TaskRunner {
        return TaskRunner()
    }
}
