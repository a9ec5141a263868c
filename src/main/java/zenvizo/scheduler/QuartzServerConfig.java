/*
 * Keeps an in-memory scheduler configuration: thread settings, a log file, job and trigger groups,
 * jobs, five kinds of trigger, calendars, listener class names and config properties. Each of
 * these is held as a plain array that is replaced rather than resized. Most edits go through the
 * change methods, which take an ADD, MOD or DEL code and return one of the result codes below.
 * They then cascade to the objects that refer to what changed: listener and calendar names held by
 * jobs and triggers, group names, and triggers bound to a job. The check methods fill defaults and
 * validate an entry, and errorString turns a result code into text.
 */
package zenvizo.scheduler;

import java.io.Serializable;
import java.util.ArrayList;

import zenvizo.server.deploy.ConfigProperty;
import zenvizo.util.LoadedObject;

import org.quartz.JobListener;
import org.quartz.TriggerListener;

public class QuartzServerConfig implements LoadedObject, Serializable
{
   /**
    * Fixed serialization id, so serialized instances stay readable across recompiles as long as it
    * is unchanged.
    */
   static final long serialVersionUID = 4440609490610546165L;

   /**
    * Worker thread settings; priority starts at Thread.NORM_PRIORITY, which is 5, and the setters
    * make no range check.
    */
   int threadCount = 5;
   int threadPriority = Thread.NORM_PRIORITY;

   String logFile;

   /**
    * Each array is null until it is set or first added to. The change methods for jobs, triggers,
    * calendars and listeners treat null as empty and create a one-element array on the first ADD.
    */
   JobGroupEntry [] jobGroup;
   TriggerGroupEntry [] triggerGroup;
   JobEntry [] job;
   SimpleTriggerEntry [] simpleTrigger;
   CronTriggerEntry [] cronTrigger;
   MonthlyTriggerEntry [] monthlyTrigger;
   WeeklyTriggerEntry [] weeklyTrigger;
   DailyTriggerEntry [] dailyTrigger;
   CalendarEntry [] calendar;

   /**
    * Listener class names: readJobListenerName and readTriggerListenerName load each one with
    * Class.forName, and jobs and triggers refer to them by the same string.
    */
   String [] jobListener;
   String [] triggerListener;

   /**
    * Timestamps in milliseconds; loadTime is set to System.currentTimeMillis() by the no-argument
    * constructor, while lastModified is only ever set from outside.
    */
   long lastModified;
   long loadTime;
 
   ConfigProperty [] configProperty;


   /**
    * Seeds both group arrays with a single DEFAULT entry, so a fresh configuration already has the
    * group that members of deleted groups are moved into. It also stamps the load time.
    */
   public QuartzServerConfig()
   {
         jobGroup = new JobGroupEntry[1];
         jobGroup[0] = new JobGroupEntry();
         jobGroup[0].setName("DEFAULT");
         jobGroup[0].setDescription("Default job group");
         triggerGroup = new TriggerGroupEntry[1];
         triggerGroup[0] = new TriggerGroupEntry();
         triggerGroup[0].setName("DEFAULT");
         triggerGroup[0].setDescription("Default trigger group");
         loadTime = System.currentTimeMillis();
   }

   /**
    * Sets only the log file; the group arrays stay null, loadTime stays 0 and no DEFAULT group is
    * seeded.
    */
   public QuartzServerConfig(String log)
   {
         logFile = log;
   }

   public void setLogFile(String s)
   {
         logFile = s;
   }

   public String getLogFile()
   {
         return logFile;
   }

   /**
    * Keeps the DEFAULT job group present. The array is used as given when any entry is named
    * DEFAULT; otherwise a new array one slot longer is built with a fresh DEFAULT entry first.
    * Example: groups A and B become DEFAULT, A, B (length 3), and an empty array becomes just
    * DEFAULT. Null input leaves the current groups unchanged.
    */
   public void setJobGroup(JobGroupEntry [] jge)
   {
         if (jge == null) return;
         boolean found = false;
         for(int i=0; i < jge.length; i++) {
            // Calling equals on the literal keeps an entry with a null name from throwing here.
            if ("DEFAULT".equals(jge[i].getName())) {
               found = true;
               break;
            }
         }
         if (found) {
            jobGroup = jge;
         } else {
            jobGroup = new JobGroupEntry[jge.length+1];         
            jobGroup[0] = new JobGroupEntry();
            jobGroup[0].setName("DEFAULT");
            jobGroup[0].setDescription("Default job group");
            // Copied one slot up because slot 0 holds the added DEFAULT entry.
            for (int i=0; i<jge.length; i++) jobGroup[i+1] = jge[i];
         }
   }

   public JobGroupEntry [] getJobGroup()
   {
         return jobGroup;
   }

   /**
    * Same rule as setJobGroup for trigger groups: the array is kept only if it holds a DEFAULT
    * entry; otherwise a DEFAULT entry is put in front and the rest shifted one slot.
    */
   public void setTriggerGroup(TriggerGroupEntry [] tge)
   {
         if (tge == null) return;
         boolean found = false;
         for(int i=0; i < tge.length; i++) {
            if ("DEFAULT".equals(tge[i].getName())) {
               found = true;
               break;
            }
         }
         if (found) {
            triggerGroup = tge;
         } else {
            triggerGroup = new TriggerGroupEntry[tge.length+1];         
            triggerGroup[0] = new TriggerGroupEntry();
            triggerGroup[0].setName("DEFAULT");
            triggerGroup[0].setDescription("Default trigger group");
            for (int i=0; i<tge.length; i++) triggerGroup[i+1] = tge[i];
         }
   }

   public TriggerGroupEntry [] getTriggerGroup()
   {
         return triggerGroup;
   }

   public void setJob(JobEntry [] je)
   {
         job = je;
   }
 
   public JobEntry [] getJob()
   {
         return job;
   }

   public void setSimpleTrigger(SimpleTriggerEntry [] st)
   {
         simpleTrigger = st;
   }
 
   public SimpleTriggerEntry [] getSimpleTrigger()
   {
         return simpleTrigger;
   }

   public void setCronTrigger(CronTriggerEntry [] ct)
   {
         cronTrigger = ct;
   }
 
   public CronTriggerEntry [] getCronTrigger()
   {
         return cronTrigger;
   }

   public void setMonthlyTrigger(MonthlyTriggerEntry [] ct)
   {
         monthlyTrigger = ct;
   }
 
   public MonthlyTriggerEntry [] getMonthlyTrigger()
   {
         return monthlyTrigger;
   }

   public void setWeeklyTrigger(WeeklyTriggerEntry [] ct)
   {
         weeklyTrigger = ct;
   }
 
   public WeeklyTriggerEntry [] getWeeklyTrigger()
   {
         return weeklyTrigger;
   }

   public void setDailyTrigger(DailyTriggerEntry [] ct)
   {
         dailyTrigger = ct;
   }
 
   public DailyTriggerEntry [] getDailyTrigger()
   {
         return dailyTrigger;
   }

   public void setCalendar(CalendarEntry [] ct)
   {
         calendar = ct;
   }
 
   public CalendarEntry [] getCalendar()
   {
         return calendar;
   }

   public void setJobListener(String [] s)
   {
         jobListener = s;
   }

   public String [] getJobListener()
   {
         return jobListener;
   }

   public void setTriggerListener(String [] s)
   {
         triggerListener = s;
   }

   public String [] getTriggerListener()
   {
         return triggerListener;
   }

   public int getThreadCount()
   {
         return threadCount;
   }

   public void setThreadCount(int i)
   {
         threadCount = i;
   }

   public int getThreadPriority()
   {
         return threadPriority;
   }

   public void setThreadPriority(int i)
   {
         threadPriority = i;
   }

   public long getLastModified()
   {
	   return lastModified;
   }

   public void setLastModified(long l)
   {
	   lastModified = l;
   }

   public long getLoadTime()
   {
	   return loadTime;
   }

   public void setLoadTime(long l)
   {
	   loadTime = l;
   }

   public void setConfigProperty(ConfigProperty [] cp)
   {
           configProperty = cp;
   }

   public ConfigProperty [] getConfigProperty()
   {
           return configProperty;
   }

   /**
    * Linear search keyed by name and group together; the first match is returned, and null means
    * no match or a null job array.
    */
   public JobEntry getJob(String name, String group)
   {
     for (int i=0; job != null && i<job.length; i++) {
       if (job[i].getName().equals(name) && job[i].getGroup().equals(group)) return job[i];
     }   
     return null;
   }

   /**
    * First group with this exact name, or null.
    */
   public JobGroupEntry getJobGroup(String name)
   {
     for (int i=0; jobGroup != null && i<jobGroup.length; i++)
       if (jobGroup[i].getName().equals(name)) return jobGroup[i];
     return null;
   }

   /**
    * Searches the trigger arrays in a fixed order: simple, cron, monthly, weekly, daily. It
    * returns the first trigger whose name and group both match, so a name and group pair used in
    * two arrays resolves to the earlier array.
    */
   public TriggerEntry getTrigger(String name, String group)
   {
     for (int i=0; simpleTrigger != null && i<simpleTrigger.length; i++)
       if (simpleTrigger[i].getName().equals(name) && simpleTrigger[i].getGroup().equals(group)) return simpleTrigger[i];
     for (int i=0; cronTrigger != null && i<cronTrigger.length; i++)
       if (cronTrigger[i].getName().equals(name) && cronTrigger[i].getGroup().equals(group)) return cronTrigger[i];
     for (int i=0; monthlyTrigger != null && i<monthlyTrigger.length; i++)
       if (monthlyTrigger[i].getName().equals(name) && monthlyTrigger[i].getGroup().equals(group)) return monthlyTrigger[i];
     for (int i=0; weeklyTrigger != null && i<weeklyTrigger.length; i++)
       if (weeklyTrigger[i].getName().equals(name) && weeklyTrigger[i].getGroup().equals(group)) return weeklyTrigger[i];
     for (int i=0; dailyTrigger != null && i<dailyTrigger.length; i++)
       if (dailyTrigger[i].getName().equals(name) && dailyTrigger[i].getGroup().equals(group)) return dailyTrigger[i];
     return null;
   }

   public TriggerGroupEntry getTriggerGroup(String name)
   {
     for (int i=0; triggerGroup != null && i<triggerGroup.length; i++)
       if (triggerGroup[i].getName().equals(name)) return triggerGroup[i];
     return null;
   }

   /**
    * Resolves each listener class name to the listener's own name by loading the class and
    * creating it through its no-argument constructor. The result is aligned by index with
    * jobListener. An entry whose class cannot be loaded, created or cast leaves null in its slot
    * instead of stopping the loop. Null in gives null out.
    */
   public String [] readJobListenerName()
   {
     if (jobListener == null) return null;
     String [] names = new String [jobListener.length];
     for (int i=0; i<jobListener.length; i++) {
       try {
         JobListener jl = (JobListener) (Class.forName(jobListener[i]).newInstance());
         names[i] = jl.getName();
       } catch (Exception e) {
         names[i] = null;
       }
     }
     return names;
   }

   /**
    * Same as readJobListenerName for trigger listeners, except that a failing entry also prints
    * its stack trace before its slot is set to null.
    */
   public String [] readTriggerListenerName()
   {
     if (triggerListener == null) return null;
     String [] names = new String [triggerListener.length];
     for (int i=0; i<triggerListener.length; i++) {
       try {
         TriggerListener tl = (TriggerListener) (Class.forName(triggerListener[i]).newInstance());
         names[i] = tl.getName();
       } catch (Exception e) {
         e.printStackTrace();
         names[i] = null;
       }
     }
     return names;
   }

   /**
    * Lists the triggers bound to a job as "group.name" strings; for example, a trigger t1 in group
    * DEFAULT gives "DEFAULT.t1". Only the simple and cron trigger arrays are scanned. Returns
    * null, not an empty array, when either argument is null or nothing matches.
    */
   public String [] readJobTriggers(String name, String group)
   {
     if (name == null || group == null) return null;

     // Raw list of strings, copied into a String array at the end.
     ArrayList l = new ArrayList();
     for (int i=0; simpleTrigger != null && i<simpleTrigger.length; i++)
       if (name.equals(simpleTrigger[i].getJobName()) && group.equals(simpleTrigger[i].getJobGroup())) 
          l.add(simpleTrigger[i].getGroup()+"."+simpleTrigger[i].getName());
     for (int i=0; cronTrigger != null && i<cronTrigger.length; i++)
       if (name.equals(cronTrigger[i].getJobName()) && group.equals(cronTrigger[i].getJobGroup()))
          l.add(cronTrigger[i].getGroup()+"."+cronTrigger[i].getName());
     if (l.size() == 0) return null;
     else {
       String [] s = new String[l.size()];
       for (int i=0; i<s.length; i++) s[i] = (String) l.get(i);
       return s;
     }
   }

   /**
    * Operation codes for the change methods.
    */
   public final static int ADD = 1;
   public final static int MOD = 2;
   public final static int DEL = 3;

   /**
    * Result codes from the change and check methods. The two sets overlap in value (ADD and
    * ALREADY_EXISTS are both 1), so a result must not be compared against an operation code.
    */
   public final static int OK = 0;
   public final static int ALREADY_EXISTS = 1;
   public final static int NOT_EXISTS = 2;
   public final static int FORBIDEN = 3;
   public final static int NO_TYPE = 4;
   public final static int UNSUP_TYPE = 5;
   public final static int NO_CLASS = 6;
   public final static int NO_JOB = 7;


   /**
    * Edits the job listener list. The first ADD into a null list creates a one-element array
    * holding val without any duplicate check; every other case except the one below goes to
    * changeListener.
    */
   public int changeJobListener(String jl, int op, String val)
   {
      if (op == ADD && jobListener == null) {
        jobListener = new String[1];
        jobListener[0] = val;
        return OK;
      }
      // Removing the last remaining listener leaves the field null, not a zero-length array. This
      // matches the null-means-none state handled by the ADD path above. The jobs that name it
      // drop it, as in changeListener.
      if (op == DEL && jobListener != null && jobListener.length == 1 && jl.equals(jobListener[0])) {
        jobListener = null;
        checkListenerConsistency(jl, null, op, true);
        return OK;
      }
      return changeListener(jl, op, val, true);
   }
   
   /**
    * Trigger-listener twin of changeJobListener, with the same handling of ADD into a null list
    * and of deleting the last entry. Triggers that name the removed listener drop it.
    */
   public int changeTriggerListener(String jl, int op, String val)
   {
      if (op == ADD && triggerListener == null) {
        triggerListener = new String[1];
        triggerListener[0] = val;
        return OK;
      }
      if (op == DEL && triggerListener != null && triggerListener.length == 1 && jl.equals(triggerListener[0])) {
        triggerListener = null;
        checkListenerConsistency(jl, null, op, false);
        return OK;
      }
      return changeListener(jl, op, val, false);
   }

   /**
    * Shared ADD, DEL and MOD logic for both listener lists, picked by isJob. On ADD the duplicate
    * test uses jl while the stored value is val. DEL rebuilds the list without jl and then removes
    * jl from every job or trigger. MOD replaces the first match in place and passes a rename on
    * only when the name really changes. Any other op code returns OK with no change.
    */
   private int changeListener(String jl, int op, String val, boolean isJob)
   {
      String [] tab;
      if (isJob == true) tab = jobListener;
      else tab = triggerListener;
      if (op == ADD) {
        // tab is non-null here because both callers handle ADD into a null list themselves.
        for (int i=0; i<tab.length; i++)
          if (jl.equals(tab[i])) return ALREADY_EXISTS;
        // Copied into a new array one slot longer; for example, two listeners become three slots
        // with val last.
        String [] t = new String[tab.length+1];
        for (int i=0; i<tab.length; i++)  t[i] = tab[i];
        t[t.length-1] = val;
        if (isJob) jobListener = t;
        else triggerListener = t;
      } else if (op == DEL) {
        boolean found = false;
        for (int i=0; tab != null && i<tab.length; i++) {
          if (jl.equals(tab[i])) {
            found = true;
            break;
          }
        }
        if (found == false) return NOT_EXISTS;
        // One slot shorter; for example, a, b, c with b removed gives a, c.
        String [] t = new String[tab.length-1];
        int j=0;
        for (int i=0; i<tab.length; i++)
          if (jl.equals(tab[i]) == false) t[j++] = tab[i];
        if (isJob) jobListener = t;
        else triggerListener = t;
        checkListenerConsistency(jl, null, op, isJob);
        return OK;
      } else if (op == MOD) {
        boolean found = false;
        for (int i=0; tab != null && i<tab.length; i++)
          if (jl.equals(tab[i])) {
            // tab refers to the field's own array, so this write changes the field directly.
            tab[i] = val;
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        if (jl.equals(val) == false) checkListenerConsistency(jl, val, op, isJob);
        return OK;
      }
      return OK;
   }

   /**
    * Brings job or trigger listener references in line after a listener is removed (DEL, newName
    * null) or renamed (MOD). MOD writes the new name straight into the array the entry returns.
    * DEL hands each affected entry a new array without the old name, or null when that was its
    * only listener.
    */
   private void checkListenerConsistency(String oldName, String newName, int op, boolean isJob)
   {
       if (isJob) {
          // remove a job listener or rename ... check all jobs
          for (int i=0; job != null && i<job.length; i++) {
            // Entries with no listener array are skipped.
            String [] s = job[i].getJobListener();
            if (s != null) {
              boolean found = false;
              int j;
              // Stops at the first match, so MOD renames only the first occurrence of the name
              // within an entry.
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                // An entry left with no listeners gets null, not an empty array, matching the
                // null-means-none rule of the top-level lists.
                if (s.length == 1) job[i].setJobListener(null);
                else {
                  // Example: listeners a, b with b removed gives the one-slot array a.
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  job[i].setJobListener(ns);
                }
              }
            }
          }
       }
       else {
          // remove a trigger listener or rename ... check all triggers
          for (int i=0; simpleTrigger != null && i<simpleTrigger.length; i++) {
            // The same scan is repeated for each of the five trigger arrays, since they share no
            // common array to loop over; a change to this logic must be made in all five.
            String [] s = simpleTrigger[i].getTriggerListener();
            if (s != null) {
              boolean found = false;
              int j;
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                if (s.length == 1) simpleTrigger[i].setTriggerListener(null);
                else {
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  simpleTrigger[i].setTriggerListener(ns);
                }
              }
            }
          }

          // Cron triggers, with the same rename-or-remove steps as the simple triggers above.
          for (int i=0; cronTrigger != null && i<cronTrigger.length; i++) {
            String [] s = cronTrigger[i].getTriggerListener();
            if (s != null) {
              boolean found = false;
              int j;
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                if (s.length == 1) cronTrigger[i].setTriggerListener(null);
                else {
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  cronTrigger[i].setTriggerListener(ns);
                }
              }
            }
          }

          // Monthly triggers, same steps.
          for (int i=0; monthlyTrigger != null && i<monthlyTrigger.length; i++) {
            String [] s = monthlyTrigger[i].getTriggerListener();
            if (s != null) {
              boolean found = false;
              int j;
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                if (s.length == 1) monthlyTrigger[i].setTriggerListener(null);
                else {
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  monthlyTrigger[i].setTriggerListener(ns);
                }
              }
            }
          }

          // Weekly triggers, same steps.
          for (int i=0; weeklyTrigger != null && i<weeklyTrigger.length; i++) {
            String [] s = weeklyTrigger[i].getTriggerListener();
            if (s != null) {
              boolean found = false;
              int j;
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                if (s.length == 1) weeklyTrigger[i].setTriggerListener(null);
                else {
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  weeklyTrigger[i].setTriggerListener(ns);
                }
              }
            }
          }

          // Daily triggers, same steps.
          for (int i=0; dailyTrigger != null && i<dailyTrigger.length; i++) {
            String [] s = dailyTrigger[i].getTriggerListener();
            if (s != null) {
              boolean found = false;
              int j;
              for (j=0; j<s.length; j++) {
                if (s[j].equals(oldName)) {
                  found = true;
                  if (op == MOD) s[j] = newName;
                  break;
                }
              }
              if (op == DEL && found) {
                if (s.length == 1) dailyTrigger[i].setTriggerListener(null);
                else {
                  String [] ns = new String[s.length-1];
                  int k=0;
                  for (int j1=0; j1<s.length; j1++) {
                     if (s[j1].equals(oldName) == false) ns[k++] = s[j1];
                  }
                  dailyTrigger[i].setTriggerListener(ns);
                }
              }
            }
          }
       }
   }

   /**
    * Job-group edit. On ADD, val must really be a JobGroupEntry, since it is stored into a
    * JobGroupEntry array and any other kind throws ArrayStoreException.
    */
   public int changeJobGroup(String ge, int op, GroupEntry val)
   {
      return changeGroup(ge, op, val, true);
   }
   
   /**
    * Trigger-group edit; on ADD, val must likewise be a TriggerGroupEntry.
    */
   public int changeTriggerGroup(String ge, int op, GroupEntry val)
   {
      return changeGroup(ge, op, val, false);
   }

   /**
    * Shared group logic. ADD rejects a name already present and appends val. DEL refuses DEFAULT
    * and moves the members of the removed group into DEFAULT. MOD replaces the entry and carries a
    * rename to the members, but the DEFAULT entry may only be replaced by one still named DEFAULT.
    */
   private int changeGroup(String ge, int op, GroupEntry val, boolean isJob)
   {
      GroupEntry [] tab;
      if (isJob == true) tab = jobGroup;
      else tab = triggerGroup;
      if (op == ADD) {
        for (int i=0; i<tab.length; i++)
          if (ge.equals(tab[i].getName())) return ALREADY_EXISTS;
        GroupEntry [] t;
        // The new array is created with the concrete element type so the downcast when it is
        // stored back into jobGroup or triggerGroup succeeds; a plain GroupEntry array would throw
        // ClassCastException there.
        if (isJob) t = new JobGroupEntry[tab.length+1];
        else t = new TriggerGroupEntry[tab.length+1];
        for (int i=0; i<tab.length; i++)  t[i] = tab[i];
        t[t.length-1] = val;
        if (isJob) jobGroup = (JobGroupEntry[])t;
        else triggerGroup = (TriggerGroupEntry[])t;
      } else if (op == DEL) {
        boolean found = false;
        for (int i=0; i<tab.length; i++) {
          if (ge.equals(tab[i].getName())) {
            found = true;
            break;
          }
        }
        if (found == false) return NOT_EXISTS;
        // Checked after the search, so a missing DEFAULT reports NOT_EXISTS rather than FORBIDEN.
        if (ge.equals("DEFAULT")) return FORBIDEN;
        GroupEntry [] t;
        if (isJob) t = new JobGroupEntry[tab.length-1];
        else t = new TriggerGroupEntry[tab.length-1];
        int j=0;
        for (int i=0; i<tab.length; i++)
          if (ge.equals(tab[i].getName()) == false) t[j++] = tab[i];
        if (isJob) jobGroup = (JobGroupEntry[])t;
        else triggerGroup = (TriggerGroupEntry[])t;
        // Members of the deleted group are reassigned to DEFAULT, not deleted.
        checkGroupConsistency(ge, "DEFAULT", op, isJob);
        return OK;
      } else if (op == MOD) {
        boolean found = false;
        for (int i=0; i<tab.length; i++)
          if (ge.equals(tab[i].getName())) {
            // Replacing DEFAULT with an entry of the same name, for example to change its
            // description, is allowed; renaming it is not.
            if (ge.equals("DEFAULT"))
              if (val.getName().equals("DEFAULT") == false) return FORBIDEN;
            tab[i] = val;
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        // Members follow the rename only when the name changes; for example, renaming group A to B
        // moves every job or trigger in A to B.
        if (ge.equals(val.getName()) == false) checkGroupConsistency(ge, val.getName(), op, isJob);
        return OK;
      }
      return OK;
   }

   /**
    * Moves members from oldName to newName after a group is deleted or renamed. For job groups,
    * each job in the old group is moved, and every trigger bound to that job by name and old group
    * gets its job group updated so the binding still resolves. For trigger groups, each trigger's
    * own group is changed.
    */
   private void checkGroupConsistency(String oldName, String newName, int op, boolean isJob)
   {
       if (isJob) {
          // remove a job group ... check all objects
          for (int i=0; job != null && i<job.length; i++) {
            if (oldName.equals(job[i].getGroup())) {
               job[i].setGroup(newName);
               // Triggers are matched on both the job's name and the old group, since a job is
               // identified by the pair.
               for (int j=0; simpleTrigger != null && j<simpleTrigger.length; j++)
                  if (simpleTrigger[j].getJobName().equals(job[i].getName()) && simpleTrigger[j].getJobGroup().equals(oldName)) 
                    simpleTrigger[j].setJobGroup(newName);
               for (int j=0; cronTrigger != null && j<cronTrigger.length; j++)
                  if (cronTrigger[j].getJobName().equals(job[i].getName()) && cronTrigger[j].getJobGroup().equals(oldName)) 
                    cronTrigger[j].setJobGroup(newName);
               for (int j=0; monthlyTrigger != null && j<monthlyTrigger.length; j++)
                  if (monthlyTrigger[j].getJobName().equals(job[i].getName()) && monthlyTrigger[j].getJobGroup().equals(oldName)) 
                    monthlyTrigger[j].setJobGroup(newName);
               for (int j=0; weeklyTrigger != null && j<weeklyTrigger.length; j++)
                  if (weeklyTrigger[j].getJobName().equals(job[i].getName()) && weeklyTrigger[j].getJobGroup().equals(oldName)) 
                    weeklyTrigger[j].setJobGroup(newName);
               for (int j=0; dailyTrigger != null && j<dailyTrigger.length; j++)
                  if (dailyTrigger[j].getJobName().equals(job[i].getName()) && dailyTrigger[j].getJobGroup().equals(oldName)) 
                    dailyTrigger[j].setJobGroup(newName);
            }
          }
       }
       else {
          // remove a trigger group or rename ... check all triggers
          for (int i=0; simpleTrigger != null && i<simpleTrigger.length; i++)
            if (oldName.equals(simpleTrigger[i].getGroup())) simpleTrigger[i].setGroup(newName);
          for (int i=0; cronTrigger != null && i<cronTrigger.length; i++)
            if (oldName.equals(cronTrigger[i].getGroup())) cronTrigger[i].setGroup(newName);
          for (int i=0; monthlyTrigger != null && i<monthlyTrigger.length; i++)
            if (oldName.equals(monthlyTrigger[i].getGroup())) monthlyTrigger[i].setGroup(newName);
          for (int i=0; weeklyTrigger != null && i<weeklyTrigger.length; i++)
            if (oldName.equals(weeklyTrigger[i].getGroup())) weeklyTrigger[i].setGroup(newName);
          for (int i=0; dailyTrigger != null && i<dailyTrigger.length; i++)
            if (oldName.equals(dailyTrigger[i].getGroup())) dailyTrigger[i].setGroup(newName);
       }
   }

   /**
    * Calendar edits keyed by name. ADD into a null array creates a one-element array without a
    * duplicate check; later ADDs reject a name already present. DEL clears the calendar on every
    * trigger that used it. MOD replaces the entry and passes a rename on to the triggers.
    */
   public int changeCalendar(String name, int op, CalendarEntry cal)
   {
      if (op == ADD) {
        if (calendar == null) {
          calendar = new CalendarEntry[1];
          calendar[0] = cal;
        } else {
          for (int i=0; i<calendar.length; i++)
            if (name.equals(calendar[i].getName())) return ALREADY_EXISTS;
          CalendarEntry [] t = new CalendarEntry[calendar.length+1];
          for (int i=0; i<calendar.length; i++)  t[i] = calendar[i];
          t[t.length-1] = cal;
          calendar = t;
        }
      } else if (op == DEL) {
        boolean found = false;
        for (int i=0; calendar != null && i<calendar.length; i++) {
          if (name.equals(calendar[i].getName())) {
            found = true;
            break;
          }
        }
        if (found == false) return NOT_EXISTS;
        // One slot shorter; deleting the only calendar leaves a zero-length array, not null.
        CalendarEntry [] t = new CalendarEntry[calendar.length-1];
        int j=0;
        for (int i=0; i<calendar.length; i++)
          if (name.equals(calendar[i].getName()) == false) t[j++] = calendar[i];
        calendar = t;
        // Triggers that named the deleted calendar are left with null as their calendar.
        checkCalendarConsistency(name, null, op);
        return OK;
      } else if (op == MOD) {
        boolean found = false;
        for (int i=0; calendar != null && i<calendar.length; i++)
          if (name.equals(calendar[i].getName())) {
            calendar[i] = cal;
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        // References are rewritten only when the replacement carries a different name.
        if (name.equals(cal.getName()) == false) checkCalendarConsistency(name, cal.getName(), op);
        return OK;
      }
      return OK;
   }

   /**
    * Rewrites each trigger's calendar name from oldName to newName across all five arrays, and a
    * null newName clears it. Triggers with no calendar never match, since equals is called on
    * oldName.
    */
   private void checkCalendarConsistency(String oldName, String newName, int op)
   {
       for (int i=0; simpleTrigger != null && i<simpleTrigger.length; i++)
            if (oldName.equals(simpleTrigger[i].getCalendar())) simpleTrigger[i].setCalendar(newName);
       for (int i=0; cronTrigger != null && i<cronTrigger.length; i++)
            if (oldName.equals(cronTrigger[i].getCalendar())) cronTrigger[i].setCalendar(newName);
       for (int i=0; monthlyTrigger != null && i<monthlyTrigger.length; i++)
            if (oldName.equals(monthlyTrigger[i].getCalendar())) monthlyTrigger[i].setCalendar(newName);
       for (int i=0; weeklyTrigger != null && i<weeklyTrigger.length; i++)
            if (oldName.equals(weeklyTrigger[i].getCalendar())) weeklyTrigger[i].setCalendar(newName);
       for (int i=0; dailyTrigger != null && i<dailyTrigger.length; i++)
            if (oldName.equals(dailyTrigger[i].getCalendar())) dailyTrigger[i].setCalendar(newName);
   }

   /**
    * Accepts only the types week, month and annual, compared case-sensitively. A null type gives
    * NO_TYPE (4), and "daily" or "Week", for example, give UNSUP_TYPE (5).
    */
   public int checkCalendar(CalendarEntry c)
   {
       if (c.getType() == null) return NO_TYPE;
       if (c.getType().equals("week") == false
         && c.getType().equals("month") == false
         && c.getType().equals("annual") == false) return UNSUP_TYPE;         
       return OK;
   }

   /**
    * Job edits keyed by name plus je's group, so je must be non-null and carry a group even for
    * DEL; checkJob can fill a missing group. ADD into a null array skips the duplicate check. DEL
    * also deletes the triggers bound to the job. MOD replaces the entry found in je's group and
    * renames the triggers' job name when je carries a different name.
    */
   public int changeJob(String name, int op, JobEntry je)
   {
      if (op == ADD) {
        if (job == null) {
          job = new JobEntry[1];
          job[0] = je;
        } else {
          for (int i=0; i<job.length; i++)
            if (name.equals(job[i].getName()) && je.getGroup().equals(job[i].getGroup())) return ALREADY_EXISTS;
          JobEntry [] t = new JobEntry[job.length+1];
          for (int i=0; i<job.length; i++)  t[i] = job[i];
          t[t.length-1] = je;
          job = t;
        }
      } else if (op == DEL) {
        boolean found = false;
        for (int i=0; job != null && i<job.length; i++)
          if (name.equals(job[i].getName()) && je.getGroup().equals(job[i].getGroup())) {
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        // One slot shorter; deleting the only job leaves a zero-length array.
        JobEntry [] t = new JobEntry[job.length-1];
        int j=0;
        for (int i=0; i<job.length; i++) 
          if (name.equals(job[i].getName()) == false || je.getGroup().equals(job[i].getGroup()) == false) t[j++] = job[i];
        job = t;
        // Removes every trigger bound to the deleted job, across all five trigger arrays.
        checkJobConsistency(name, null, je.getGroup(), op);
        return OK;
      } else if (op == MOD) {
        boolean found = false;
        for (int i=0; job != null && i<job.length; i++)
          if (name.equals(job[i].getName()) && je.getGroup().equals(job[i].getGroup())) {
            job[i] = je;
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        if (name.equals(je.getName()) == false) checkJobConsistency(name, je.getName(), je.getGroup(), op);
        return OK;
      }
      return OK;
   }

   /**
    * Fills in and validates a job entry: a missing group is set to DEFAULT on je itself, and a
    * null or empty job class gives NO_CLASS.
    */
   public int checkJob(JobEntry je)
   {
       if (je.getGroup() == null) je.setGroup("DEFAULT");
       String s = je.getJobClass();
       if (s == null || s.length() == 0) return NO_CLASS;
       return OK;
   }

   /**
    * Keeps triggers bound to a job in step with it. MOD renames the job name in each bound
    * trigger. DEL first nulls each bound trigger while counting the survivors in n, then compacts:
    * no survivors sets the array to null, some removed builds an array of exactly n, and no match
    * leaves the array untouched. Example: three simple triggers with one bound gives n = 2 and a
    * new two-slot array.
    */
   private void checkJobConsistency(String oldName, String newName, String group, int op)
   {
       // objects bound have job name & job group
       if (simpleTrigger != null)  {
            int n = simpleTrigger.length;
            for (int i=0; i<simpleTrigger.length; i++)
               if (oldName.equals(simpleTrigger[i].getJobName()) && group.equals(simpleTrigger[i].getJobGroup())) {
                 if (op == MOD) simpleTrigger[i].setJobName(newName);
                 else { n--; simpleTrigger[i] = null; }
               }
            // The null test in the copy below relies on the slots nulled in the loop above.
            if (op == DEL && n == 0) simpleTrigger = null;
            else if (op == DEL && n != simpleTrigger.length) {
               SimpleTriggerEntry [] t = new SimpleTriggerEntry[n];
               int j=0;
               for (int i=0; i<simpleTrigger.length; i++)
                 if (simpleTrigger[i] != null) t[j++] = simpleTrigger[i];
               simpleTrigger = t;
            }
       }

       // Cron triggers, with the same count, null-out and compact steps.
       if (cronTrigger != null)  {
            int n = cronTrigger.length;
            for (int i=0; i<cronTrigger.length; i++)
               if (oldName.equals(cronTrigger[i].getJobName()) && group.equals(cronTrigger[i].getJobGroup())) {
                 if (op == MOD) cronTrigger[i].setJobName(newName);
                 else { n--; cronTrigger[i] = null; }
               }
            if (op == DEL && n == 0) cronTrigger = null;
            else if (op == DEL && n != cronTrigger.length) {
               CronTriggerEntry [] t = new CronTriggerEntry[n];
               int j=0;
               for (int i=0; i<cronTrigger.length; i++)
                 if (cronTrigger[i] != null) t[j++] = cronTrigger[i];
               cronTrigger = t;
            }
       }

       // Monthly triggers, same steps.
       if (monthlyTrigger != null)  {
            int n = monthlyTrigger.length;
            for (int i=0; i<monthlyTrigger.length; i++)
               if (oldName.equals(monthlyTrigger[i].getJobName()) && group.equals(monthlyTrigger[i].getJobGroup())) {
                 if (op == MOD) monthlyTrigger[i].setJobName(newName);
                 else { n--; monthlyTrigger[i] = null; }
               }
            if (op == DEL && n == 0) monthlyTrigger = null;
            else if (op == DEL && n != monthlyTrigger.length) {
               MonthlyTriggerEntry [] t = new MonthlyTriggerEntry[n];
               int j=0;
               for (int i=0; i<monthlyTrigger.length; i++)
                 if (monthlyTrigger[i] != null) t[j++] = monthlyTrigger[i];
               monthlyTrigger = t;
            }
       }

       // Weekly triggers, same steps.
       if (weeklyTrigger != null)  {
            int n = weeklyTrigger.length;
            for (int i=0; i<weeklyTrigger.length; i++)
               if (oldName.equals(weeklyTrigger[i].getJobName()) && group.equals(weeklyTrigger[i].getJobGroup())) {
                 if (op == MOD) weeklyTrigger[i].setJobName(newName);
                 else { n--; weeklyTrigger[i] = null; }
               }
            if (op == DEL && n == 0) weeklyTrigger = null;
            else if (op == DEL && n != weeklyTrigger.length) {
               WeeklyTriggerEntry [] t = new WeeklyTriggerEntry[n];
               int j=0;
               for (int i=0; i<weeklyTrigger.length; i++)
                 if (weeklyTrigger[i] != null) t[j++] = weeklyTrigger[i];
               weeklyTrigger = t;
            }
       }

       // Daily triggers, same steps.
       if (dailyTrigger != null)  {
            int n = dailyTrigger.length;
            for (int i=0; i<dailyTrigger.length; i++)
               if (oldName.equals(dailyTrigger[i].getJobName()) && group.equals(dailyTrigger[i].getJobGroup())) {
                 if (op == MOD) dailyTrigger[i].setJobName(newName);
                 else { n--; dailyTrigger[i] = null; }
               }
            if (op == DEL && n == 0) dailyTrigger = null;
            else if (op == DEL && n != dailyTrigger.length) {
               DailyTriggerEntry [] t = new DailyTriggerEntry[n];
               int j=0;
               for (int i=0; i<dailyTrigger.length; i++)
                 if (dailyTrigger[i] != null) t[j++] = dailyTrigger[i];
               dailyTrigger = t;
            }
       }
   }

   /**
    * Trigger edits keyed by name plus te's group. The runtime class of te picks which of the five
    * arrays is used, and a type code records the choice so each new array is created with the
    * matching element type and can be cast back to its field. Any other class, or a null te,
    * throws IllegalArgumentException. Unlike jobs and calendars, DEL and MOD here change no other
    * objects.
    */
   public int changeTrigger(String name, int op, TriggerEntry te)
   {
      int type = 0;
      TriggerEntry [] tab = null;
      // Class tests run in this order, so an object matching more than one of these types takes
      // the first branch.
      if (te instanceof CronTriggerEntry) {
        tab = cronTrigger;
        type = 1;
      }
      else if (te instanceof SimpleTriggerEntry) {
        tab = simpleTrigger;
        type = 2;
      }
      else if (te instanceof MonthlyTriggerEntry) {
        tab = monthlyTrigger;
        type = 3;
      }
      else if (te instanceof WeeklyTriggerEntry) {
        tab = weeklyTrigger;
        type = 4;
      }
      else if (te instanceof DailyTriggerEntry) {
        tab = dailyTrigger;
        type = 5;
      }
      else throw new IllegalArgumentException("trigger not supported");

      if (op == ADD) {
        if (tab == null) {
          // Both the field and tab are set, so the store below lands in the field's new array.
          if (type == 1) { cronTrigger = new CronTriggerEntry[1]; tab = cronTrigger; }
          else if (type == 2) { simpleTrigger = new SimpleTriggerEntry[1]; tab = simpleTrigger; }
          else if (type == 3) { monthlyTrigger = new MonthlyTriggerEntry[1]; tab = monthlyTrigger; }
          else if (type == 4) { weeklyTrigger = new WeeklyTriggerEntry[1]; tab = weeklyTrigger; }
          else if (type == 5) { dailyTrigger = new DailyTriggerEntry[1]; tab = dailyTrigger; }
          tab[0] = te;
        } else {
          // Duplicate test uses the name argument with te's group.
          for (int i=0; i<tab.length; i++)
            if (name.equals(tab[i].getName()) && te.getGroup().equals(tab[i].getGroup()) ) return ALREADY_EXISTS;

          TriggerEntry [] t = null;
          if (type == 1) t = new CronTriggerEntry[tab.length+1];
          else if (type == 2) t = new SimpleTriggerEntry[tab.length+1];
          else if (type == 3) t = new MonthlyTriggerEntry[tab.length+1];
          else if (type == 4) t = new WeeklyTriggerEntry[tab.length+1];
          else if (type == 5) t = new DailyTriggerEntry[tab.length+1];
          for (int i=0; i<tab.length; i++)  t[i] = tab[i];
          t[t.length-1] = te;
          if (type == 1) cronTrigger = (CronTriggerEntry [])t;
          else if (type == 2) simpleTrigger = (SimpleTriggerEntry [])t;
          else if (type == 3) monthlyTrigger = (MonthlyTriggerEntry [])t;
          else if (type == 4) weeklyTrigger = (WeeklyTriggerEntry [])t;
          else if (type == 5) dailyTrigger = (DailyTriggerEntry [])t;
        }
      } else if (op == DEL) {
        boolean found = false;
        for (int i=0; tab != null && i<tab.length; i++)
          if (name.equals(tab[i].getName()) && te.getGroup().equals(tab[i].getGroup())) {
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        TriggerEntry [] t = null;
        // One slot shorter; deleting the last trigger of a kind leaves a zero-length array rather
        // than null.
        if (type == 1) t = new CronTriggerEntry[tab.length-1];
        else if (type == 2) t = new SimpleTriggerEntry[tab.length-1];
        else if (type == 3) t = new MonthlyTriggerEntry[tab.length-1];
        else if (type == 4) t = new WeeklyTriggerEntry[tab.length-1];
        else if (type == 5) t = new DailyTriggerEntry[tab.length-1];
        int j = 0;
        for (int i=0; i<tab.length; i++) 
          if (name.equals(tab[i].getName()) == false || te.getGroup().equals(tab[i].getGroup()) == false) t[j++] = tab[i];
        if (type == 1) cronTrigger = (CronTriggerEntry [])t;
        else if (type == 2) simpleTrigger = (SimpleTriggerEntry [])t;
        else if (type == 3) monthlyTrigger = (MonthlyTriggerEntry [])t;
        else if (type == 4) weeklyTrigger = (WeeklyTriggerEntry [])t;
        else if (type == 5) dailyTrigger = (DailyTriggerEntry [])t;
        return OK;
      } else if (op == MOD) {
        boolean found = false;
        for (int i=0; tab != null && i<tab.length; i++)
          if (name.equals(tab[i].getName()) && te.getGroup().equals(tab[i].getGroup())) {
            // Replaced in place; the lookup is by the name argument, so te may carry a different
            // name, which is not passed on to anything.
            tab[i] = te;
            found = true;
            break;
          }
        if (found == false) return NOT_EXISTS;
        return OK;
      }
      return OK;
   }

   /**
    * Fills in defaults and validates a trigger: a missing group or job group becomes DEFAULT on te
    * itself, and a null or empty job name gives NO_JOB. Whether the named job exists is not
    * checked.
    */
   public int checkTrigger(TriggerEntry te)
   {
       if (te.getGroup() == null) te.setGroup("DEFAULT");
       if (te.getJobGroup() == null) te.setJobGroup("DEFAULT");
       String s = te.getJobName();
       if (s == null || s.length() == 0) return NO_JOB;
       return OK;
   }
 
   /**
    * Text for a result code; OK and any unknown code give an empty string.
    */
   public String errorString(int x)
   {
       if (x == ALREADY_EXISTS) return "Already exists";
       if (x == NOT_EXISTS)  return "Does not exists";
       if (x == FORBIDEN)  return "Operation not allowed";
       if (x == NO_TYPE) return "No type defined";
       if (x == UNSUP_TYPE) return "Unsupported type";
       if (x == NO_CLASS) return "No class defined";
       if (x == NO_JOB) return "No job defined";
       return "";
   }
}
