package au.com.ds.app

import au.com.ds.ma.events.TaskRunner
import com.b.a.a.d

/**
 * One shared provider object; every invocation constructs a new TaskRunner.
 */
internal object TaskRunnerProvider : (d) -> TaskRunner {
    override fun invoke(scope: d): TaskRunner {
        return TaskRunner()
    }
}
