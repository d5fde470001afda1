/*
 * CPUProbeJNILib: the native probe of com.evromex.app.GvSystemMonitor (Linux).
 *
 * getCPUCoresActivityNative() answers one value per "cpuN" line of /proc/stat: the fraction of that
 * core's time that was busy (neither idle nor iowait) since the previous call; the first call
 * answers the fraction since boot.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned long long *previousTotal = NULL;
static unsigned long long *previousIdle = NULL;
static int previousCount = 0;

JNIEXPORT jdoubleArray JNICALL Java_com_evromex_app_GvSystemMonitor_getCPUCoresActivityNative(JNIEnv *env, jclass cls)
{
	double activity[4096];
	int numCores = 0;
	char line[512];
	FILE *stat = fopen("/proc/stat", "r");
	if (stat == NULL)
		return NULL;

	while (fgets(line, sizeof(line), stat) != NULL && numCores < 4096)
	{
		unsigned long long user = 0, nice = 0, system = 0, idle = 0, iowait = 0, irq = 0, softirq = 0, steal = 0;
		int core;
		/* the per-core lines only: "cpuN ...", not the "cpu ..." total */
		if (strncmp(line, "cpu", 3) != 0 || line[3] < '0' || line[3] > '9')
			continue;
		if (sscanf(line + 3, "%d %llu %llu %llu %llu %llu %llu %llu %llu", &core, &user, &nice, &system, &idle, &iowait, &irq, &softirq, &steal) < 5)
			continue;

		unsigned long long total = user + nice + system + idle + iowait + irq + softirq + steal;
		unsigned long long idleAll = idle + iowait;
		if (numCores >= previousCount)
		{
			previousTotal = realloc(previousTotal, (numCores + 1) * sizeof(unsigned long long));
			previousIdle = realloc(previousIdle, (numCores + 1) * sizeof(unsigned long long));
			previousTotal[numCores] = 0;
			previousIdle[numCores] = 0;
			previousCount = numCores + 1;
		}
		unsigned long long deltaTotal = total - previousTotal[numCores];
		unsigned long long deltaIdle = idleAll - previousIdle[numCores];
		/* a counter that went back (iowait may) counts as idle time */
		activity[numCores] = (deltaTotal > 0 && deltaIdle <= deltaTotal) ? (double)(deltaTotal - deltaIdle) / (double)deltaTotal : 0.0;
		previousTotal[numCores] = total;
		previousIdle[numCores] = idleAll;
		numCores++;
	}
	fclose(stat);

	jdoubleArray retVal = (*env)->NewDoubleArray(env, numCores);
	if (retVal != NULL)
		(*env)->SetDoubleArrayRegion(env, retVal, 0, numCores, activity);
	return retVal;
}
