/*
 * Serves the unified sandbox pages with server-side queries. It searches users in the identity
 * store reached through the JPS context, and it lists sandboxes with status icons and messages. It
 * also lists a sandbox's changes and merge-log entries, and builds a date-sorted set of sandbox
 * activities. The class keeps no instance state: every public method reads the current platform
 * singletons (SandboxSupport, ADFContext, the JPS identity store) on each call, so calls need no
 * particular order. The three sandbox list methods normalise their search arguments the same way,
 * fetch rows through SandboxUtil.listUnifiedSandboxes and finish with withStatus, which takes icon
 * and text from getStatus and getStatusMessage. Failures inside the per-user, per-repository,
 * per-record and per-sandbox loops are logged and skipped, so those methods can return partial or
 * empty lists.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.faces.application.FacesMessage;

import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.sandbox.ArtifactDiff;
import oracle.adf.share.sandbox.ArtifactMergeInfo;
import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeatures;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.logging.MergeRecord;
import oracle.adf.share.sandbox.logging.SandboxLog;
import oracle.adf.share.sandbox.logging.SandboxLogRecord;
import oracle.adf.share.sandbox.util.SandboxInfoCache;
import oracle.adfinternal.share.sandbox.SandboxUtil;
import oracle.adfinternal.unifiedsandbox.ui.util.SandboxUIUtil;
import oracle.security.idm.ComplexSearchFilter;
import oracle.security.idm.IMException;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.ObjectNotFoundException;
import oracle.security.idm.SearchParameters;
import oracle.security.idm.SearchResponse;
import oracle.security.idm.SimpleSearchFilter;
import oracle.security.idm.User;
import oracle.security.idm.UserProfile;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.service.idstore.IdentityStoreService;

/**
 * Controller for unified sandbox.
 */
public class UnifiedSandboxUIController {
  /**
   * Shared by every method for Enter/Exit tracing at fine level and for failures at warning or
   * severe level; most calls test the level first so the message text is only built when that
   * level is enabled.
   */
  private static final ADFLogger _logger =
    ADFLogger.createADFLogger(UnifiedSandboxUIController.class);

  public UnifiedSandboxUIController() {
    super();
  }

  /**
   * Return an Identity Store object.
   *
   * @return
   */
  @SuppressWarnings("unchecked")
  private static IdentityStore getIdentityStore() {
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(), "getIdentityStore",
                   "Enter");
    // Stays null if any step of the lookup throws; searchUsers tests for null and then skips the
    // search, returning an empty list without showing a message.
    IdentityStore identityStore = null;
    try {
      // The store is reached through the chain factory, context, IdentityStoreService; a failure
      // at any step lands in the catch below.
      JpsContextFactory factory = JpsContextFactory.getContextFactory();
      JpsContext context = factory.getContext();
      IdentityStoreService service =
        context.getServiceInstance(IdentityStoreService.class);
      identityStore = service.getIdmStore();
    } catch (Exception e) {
      // The exception is logged and swallowed, so callers only see the null return, never the
      // cause.
      if (_logger.isSevere()) {
        _logger.severe(UnifiedSandboxUIController.class.getName(), "getIdentityStore",
                       "Failed to retrieve Identity Store");
        _logger.severe(e);
      }

    }
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(), "initConnection",
                   "Exit");
    return identityStore;
  }

  /**
   * Creates the search filter on the basis of parameters passed.
   *
   * @param attr - Attribute to be searched on.
   * @param val - Value to be matched.
   * @param myStore - Reference to the identity store.
   * @param list - List of filter objects.
   * @param exact - If true then an exact match is done else wild char match is
   * carried out.
   * @return Filter object.
   */
  private static SimpleSearchFilter getFilterForParam(String attr, String val,
                                                      IdentityStore myStore,
                                                      ArrayList<SimpleSearchFilter> list,
                                                      boolean exact) {
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "getFilterforParam", "Enter");
    // Returned as null when val is null or empty; in that case nothing is added to list, so the
    // caller's combined filter simply leaves this attribute out.
    SimpleSearchFilter sf = null;
    if (val != null && !val.equals("")) {
      // The operator argument 1 is passed through as given; the filter value is set below
      // depending on exact.
      sf = myStore.getSimpleSearchFilter(attr, 1, null);
      // In exact mode the text is used verbatim, including any % characters, which this code then
      // does not turn into the store's wildcard.
      if (exact)
        sf.setValue(val);
      else {
        // A lone % is handled first because the two-sided branch would call substring(1, 0) on it
        // and throw. Otherwise a leading or trailing % is replaced and the result always carries
        // the store's wildcard on both ends, e.g. "smi%" becomes wildcard+"smi"+wildcard and
        // "%ith" becomes wildcard+"ith"+wildcard. Text with no % is kept unchanged.
        if ("%".equals(val)) {
          sf.setValue(sf.getWildCardChar());
        } else if (val.endsWith("%") && val.startsWith("%"))
          sf.setValue(sf.getWildCardChar() + val.substring(1, val.length() -
                                                           1) + sf.getWildCardChar());
        else if (val.endsWith("%"))
          sf.setValue(sf.getWildCardChar() + val.substring(0, val.length() -
                                                           1) + sf.getWildCardChar());
        else if (val.startsWith("%"))
          sf.setValue(sf.getWildCardChar() + val.substring(1, val.length()) +
                      sf.getWildCardChar());
        else
          sf.setValue(val);
      }
      // The filter is collected into the caller's list as a side effect; searchUsers ignores the
      // return value and reads only the list.
      list.add(sf);
    }
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "getFilterForParam", "Exit");
    return sf;
  }

  /**
   * Search for users using the given parameters. Except the last argument it is
   * required that at least one of the other parameters be specified.
   *
   * @param firstName - First name to be searched
   * @param lastName - Last name to be searched
   * @param userName - User name to be searched
   * @param email - Email id to be searched
   * @param exact - If true then an exact match is done else a wild char match is
   * carried out.
   * @return
   */
  public List<UserInfo> searchUsers(String firstName, String lastName,
                                    String userName, String email,
                                    boolean exact) {
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(), "searchUsers",
                   "Enter");
    // The same list is returned on every path: filled by a successful search, or empty after a
    // validation message or a store failure.
    ArrayList<UserInfo> searchResult = new ArrayList();
    // If all parameters are null or empty
    if (SandboxUIUtil.isStringNullOrEmpty(firstName) &&
        SandboxUIUtil.isStringNullOrEmpty(lastName) &&
        SandboxUIUtil.isStringNullOrEmpty(userName) &&
        SandboxUIUtil.isStringNullOrEmpty(email)) {
      // Rule: at least one of the four criteria must be non-empty. Otherwise the user gets an
      // error message and an empty list is returned without touching the identity store.
      if (_logger.isWarning())
        _logger.warning(UnifiedSandboxUIController.class.getName(),
                        "searchUsers",
                        "Atleast one search criteria is required");
      SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.searchinfomsg"),
                                FacesMessage.SEVERITY_ERROR);
    }
    // If at least one given parameter does not start with %
    else if ((!SandboxUIUtil.isStringNullOrEmpty(firstName) &&
              !firstName.trim().startsWith("%")) ||
             (!SandboxUIUtil.isStringNullOrEmpty(lastName) &&
              !lastName.trim().startsWith("%")) ||
             (!SandboxUIUtil.isStringNullOrEmpty(userName) &&
              !userName.trim().startsWith("%")) ||
             (!SandboxUIUtil.isStringNullOrEmpty(email) &&
              !email.trim().startsWith("%"))) {
      // Reaching here means some criterion has real leading text. A search where every given value
      // starts with %, e.g. only firstName "%abc", falls to the final else instead. The check
      // trims values, but the untrimmed values are what go into the filters.
      User myUser = null;
      // A fresh store is obtained for each search and closed in the finally block below. If it
      // cannot be obtained, the result stays empty and no message is shown.
      IdentityStore myStore = UnifiedSandboxUIController.getIdentityStore();
      if (myStore != null) {
        ArrayList<SimpleSearchFilter> filter =
          new ArrayList<SimpleSearchFilter>();
        try {
          // The call order only sets the order of filters in the list. Empty criteria add nothing,
          // so the combined filter holds one to four conditions, at least one being guaranteed by
          // the branch test.
          getFilterForParam("FIRST_NAME", firstName, myStore, filter, exact);
          getFilterForParam("LAST_NAME", lastName, myStore, filter, exact);
          getFilterForParam("USER_NAME", userName, myStore, filter, exact);
          getFilterForParam("BUSINESS_EMAIL", email, myStore, filter, exact);
          // The list is copied into an array because getComplexSearchFilter takes an array; the
          // operator 1 and the SearchParameters value 2 are passed through as given.
          SimpleSearchFilter[] filters =
            new SimpleSearchFilter[filter.size()];
          for (int i = 0; i < filter.size(); i++)
            filters[i] = filter.get(i);
          ComplexSearchFilter cf =
            myStore.getComplexSearchFilter(filters, 1);
          SearchParameters userSearch =
            new SearchParameters(cf, 2);
          SearchResponse response = myStore.searchUsers(userSearch);
          // Each returned User is copied from its profile into a UserInfo. Users read before any
          // failure stay in searchResult, so a failure part-way yields a partial list.
          while (response.hasNext()) {
            myUser = (User)response.next();
            UserProfile prof = myUser.getUserProfile();
            UserInfo info = new UserInfo();
            info.setGuid(prof.getGUID());
            info.setFirstName(prof.getFirstName());
            info.setLastName(prof.getLastName());
            info.setUserName(prof.getUserName());
            info.setEmailAddress(prof.getBusinessEmail());
            info.setPhone(prof.getBusinessPhone());
            info.setTitle(prof.getTitle());
            info.setManager(prof.getManager());
            searchResult.add(info);
          }
        } catch (Exception e) {
          // ObjectNotFoundException is logged as a warning, any other failure as severe. The
          // method returns whatever users were read before the exception, possibly none.
          if (e instanceof ObjectNotFoundException && _logger.isWarning())
            _logger.warning(UnifiedSandboxUIController.class.getName(),
                            "searchUsers",
                            "No user matching search criteria found. Criteria {firstName - " +
                            firstName + ", lastName - " + lastName +
                            ", userName - " + userName + "EMail - " + email +
                            "exact - " + exact);
          else if (!(e instanceof ObjectNotFoundException) && _logger.isSevere()) {
            _logger.severe(UnifiedSandboxUIController.class.getName(),
                           "searchUsers", "Failed to search users in Identity Store");
            _logger.severe(e);
          }
        } finally {
          // Runs whether the search succeeded or failed. A close failure is only logged, so it
          // never discards results already collected.
          try {
            myStore.close();
          } catch (IMException e) {
            if (_logger.isSevere()) {
              _logger.severe(UnifiedSandboxUIController.class.getName(),
                             "searchUsers",
                             "Failed to list user from Identity Store");
              _logger.severe(e);
            }
          }
        }
      }
      // Exit is logged only on the path that attempted a search, not after either validation
      // message.
      if (_logger.isFine())
        _logger.fine(UnifiedSandboxUIController.class.getName(), "searchUsers",
                     "Exit");
    } else
      SandboxUIUtil.showMessage(SandboxUIUtil.getMLSString("unifiedsandbox.generic.searchinfomsg1"),
                                FacesMessage.SEVERITY_ERROR);
    // Callers cannot tell a validation failure from an empty search except through the Faces
    // message that was queued.
    return searchResult;
  }

  /**
   * Get all users, with given parameters, from identity store.
   *
   * @param firstName - First name to be matched.
   * @param lastName - Last name to be matched.
   * @param userName - User name to be matched.
   * @param email - Email address to be matched.
   * @return
   */
  public List<UserInfo> listUsers(String firstName, String lastName,
                                  String userName, String email) {
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(), "listUsers",
                   "Enter");
    // Always non-exact, so a % at either end of a criterion is turned into the store's wildcard by
    // getFilterForParam.
    List<UserInfo> result =
      searchUsers(firstName, lastName, userName, email, false);
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(), "listUsers",
                   "Exit result - " + result);
    return result;
  }

  /**
   * Reads through the sandbox info cache instead of loading the sandbox directly. Returns null
   * when the cache has no entry for id, and callers then skip that sandbox.
   */
  private static Sandbox getSandbox(SandboxSupport support, String id) {
    SandboxInfoCache sic = support.getSandboxInfoCache(id);
    return sic == null ? null : sic.asSandbox();
  }

  /**
   * Sets the status icon and message of each listed sandbox.
   */
  private static List<SandboxInfo> withStatus(List<SandboxInfo> sandboxes) {
    // Updates each SandboxInfo in place and returns the same list. Rows whose sandbox has no cache
    // entry keep whatever status they already had.
    SandboxSupport support = SandboxSupport.getInstance();
    for (SandboxInfo info : sandboxes) {
      Sandbox sb = getSandbox(support, info.getId());
      if (sb != null) {
        // Icon path and message come from separate methods with different priority orders; see
        // getStatus and getStatusMessage.
        info.setStatus(getStatus(sb));
        info.setStatusText(getStatusMessage(sb));
      }
    }
    return sandboxes;
  }

  /**
   * Get a list of editable sandboxes based on given search parameter.
   *
   * @param searchAttr - Search attribute to be matched.
   * Acceptable values - A(ll), N(ame), C(reator), P(ublisher)
   * @param searchValue - Search attribute value to be matched.
   * @param tools - List of tools on which sandbox is to be searched. If null
   * then sandboxes containing all the tools are searched
   * @return Search result as a list of Sandbox Info.
   */
  @SuppressWarnings("unchecked")
  public List<SandboxInfo> listEditableSandboxes(String searchAttr,
                                                 String searchValue,
                                                 List<String> tools) {
    // The start time feeds only the fine-level elapsed-time log below.
    long startTime = System.currentTimeMillis();
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listEditableSandboxes", "Enter");
    // Any attribute other than N, C or P, including null or empty, is replaced by A.
    if (SandboxUIUtil.isStringNullOrEmpty(searchAttr) ||
        !("N".equals(searchAttr) ||
          "C".equals(searchAttr) ||
          "P".equals(searchAttr))) {
      searchAttr = "A";
    }
    if (SandboxUIUtil.isStringNullOrEmpty(searchValue))
      searchValue = "%";
    // Name searches are wrapped in % on both sides, e.g. "abc" becomes "%abc%". Because an empty
    // value was already set to %, an empty name search becomes "%%%".
    if ("N".equals(searchAttr) &&
        !SandboxUIUtil.isStringNullOrEmpty(searchValue)) {
      searchValue = "%" + searchValue + "%";
    }
    // Collections.EMPTY_LIST is raw-typed and immutable, hence the unchecked suppression on this
    // method; null is never passed on as the tools list.
    if (tools == null) {
      tools = Collections.EMPTY_LIST;
    }
    SandboxSupport sandboxSupport = SandboxSupport.getInstance();
    // Stale sandbox operation processes are timed out before the listing is read. Any Throwable
    // from this step, Errors included, is logged without a level check, and the listing still
    // proceeds.
    try {
      //time out stale sandbox operation processes
      sandboxSupport.timeoutSandboxOperationProcesses();
    }catch(Throwable t) {
      //log exception and continue
      _logger.severe(t);
    }
    // The current user from the ADF security context is passed to listUnifiedSandboxes together
    // with the development-mode flag.
    String userName =
      ADFContext.getCurrent().getSecurityContext().getUserName();
    // A new property cache of sandboxed features is built on every call and handed to the list
    // query.
    SandboxedFeatures sfList =
      SandboxedFeatures.getInstance(this.getClass()).newPropertyCache();
    // Differs from the other two list methods in the "AVAILABLE" category string, the tools list
    // and the timeout step above.
    List<SandboxInfo> sandboxes =
      SandboxUtil.listUnifiedSandboxes(searchAttr, searchValue, tools,
                                       "AVAILABLE",
                                       sfList,
                                       SandboxUIUtil.getDevelopmentMode(),
                                       userName);
    if (_logger.isFine()) {
      _logger.fine("Elapsed Time to load Sandbox Overview page: " +
                   (System.currentTimeMillis() - startTime) + "msecs");
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listEditableSandboxes", "Exit");
    }
    // Statuses are filled in after the elapsed time is logged, so the logged time excludes the
    // per-sandbox cache lookups done by withStatus.
    return withStatus(sandboxes);
  }

  /**
   * Get a list of previewable sandboxes based on given search parameter.
   *
   * @param searchAttr - Search attribute to be matched.
   * @param searchValue - Search attribute value to be matched.
   * @return Search result as a list of Sandbox Info.
   */
  @SuppressWarnings("unchecked")
  public List<SandboxInfo> listPreviewableSandboxes(String searchAttr,
                                                 String searchValue) {
    long startTime = System.currentTimeMillis();
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listPreviewableSandboxes", "Enter");
    // Same normalisation as listEditableSandboxes: a missing or unknown attribute becomes A, a
    // missing value becomes %, and N values are wrapped in %.
    if (SandboxUIUtil.isStringNullOrEmpty(searchAttr) ||
        !("N".equals(searchAttr) ||
          "C".equals(searchAttr) ||
          "P".equals(searchAttr))) {
      searchAttr = "A";
    }
    if (SandboxUIUtil.isStringNullOrEmpty(searchValue))
      searchValue = "%";
    if ("N".equals(searchAttr) &&
        !SandboxUIUtil.isStringNullOrEmpty(searchValue)) {
      searchValue = "%" + searchValue + "%";
    }
    String userName =
      ADFContext.getCurrent().getSecurityContext().getUserName();
    SandboxedFeatures sfList =
      SandboxedFeatures.getInstance(this.getClass()).newPropertyCache();
    // No tools list (null) and no timeout of stale processes, unlike listEditableSandboxes; the
    // category string is "PREVIEWABLE".
    List<SandboxInfo> sandboxes =
      SandboxUtil.listUnifiedSandboxes(searchAttr, searchValue, null,
                                       "PREVIEWABLE",
                                       sfList, SandboxUIUtil.getDevelopmentMode(),
                                       userName);
    if (_logger.isFine()) {
      _logger.fine("Elapsed Time to load Previewable Sandboxes is: " +
                   (System.currentTimeMillis() - startTime) + "msecs");
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listPreviewableSandboxes", "Exit");
    }
    // As in the other list methods, statuses are added after the timing log.
    return withStatus(sandboxes);
  }

  /**
   * Get a list of publishable sandboxes based on given search parameter.
   *
   * @param searchAttr - Search attribute to be matched.
   * @param searchValue - Search attribute value to be matched.
   * @return Search result as a list of Sandbox Info.
   */
  @SuppressWarnings("unchecked")
  public List<SandboxInfo> listPublishedSandboxes(String searchAttr,
                                             String searchValue) {

    long startTime = System.currentTimeMillis();
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listPublishedSandboxes", "Enter");
    // Identical argument normalisation to the other two list methods.
    if (SandboxUIUtil.isStringNullOrEmpty(searchAttr) ||
        !("N".equals(searchAttr) ||
          "C".equals(searchAttr) ||
          "P".equals(searchAttr))) {
      searchAttr = "A";
    }
    if (SandboxUIUtil.isStringNullOrEmpty(searchValue))
      searchValue = "%";
    if ("N".equals(searchAttr) &&
        !SandboxUIUtil.isStringNullOrEmpty(searchValue)) {
      searchValue = "%" + searchValue + "%";
    }
    String userName =
      ADFContext.getCurrent().getSecurityContext().getUserName();

    // Passes null for both the tools list and the feature cache, unlike the other two list
    // methods, which each build a cache; the category string is "PUBLISHABLE".
    List<SandboxInfo> sandboxes =
      SandboxUtil.listUnifiedSandboxes(searchAttr, searchValue, null,
                                       "PUBLISHABLE",
                                       null,
                                       SandboxUIUtil.getDevelopmentMode(),
                                       userName);

    if (_logger.isFine()) {
      _logger.fine("Elapsed Time to load Published Sandboxes page is: " +
                   (System.currentTimeMillis() - startTime) + "msecs");
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listPublishedSandboxes", "Exit");
    }

    return withStatus(sandboxes);
  }

  /**
   * Retrieve list of changes present in Sandbox
   * @param sandboxId
   * @return
   */
  public List<SandboxChangeInfo> listSandboxChanges(String sandboxId,
                                                    String searchAttr,
                                                    String searchText) {
    // Returned empty when sandboxId is null or empty, the sandbox is unknown, or it has no
    // repositories.
    List<SandboxChangeInfo> sandboxChanges = new ArrayList<SandboxChangeInfo>();
    if (_logger.isFine()) {
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listSandboxChanges",
                   "Enter sandboxId=" + sandboxId + ", searchText=" +
                   searchText + ", searchAttr=" +
                   searchAttr);
    }
    if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId)) {
      SandboxSupport sandboxSupport = SandboxSupport.getInstance();

      Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);

      if (sandboxObj != null) {
        // For committed sandboxes, certified or not, each repository's change set from the last
        // publish is tried first.
        boolean published =
          sandboxObj.getState().equals(SandboxState.COMMITTED) ||
          sandboxObj.getState().equals(SandboxState.COMMITTED_NOT_CERTIFIED);

        List<SandboxedRepository> repos =
          sandboxSupport.getRepositories(sandboxObj);
        if (repos != null && repos.size() > 0) {

          // A search applies only when both text and attribute are given. An attribute other than
          // detail or module, after trimming and lowercasing, also falls back to listing
          // everything.
          boolean blankSearch =
            SandboxUIUtil.isStringNullOrEmpty(searchText) || (SandboxUIUtil.isStringNullOrEmpty(searchAttr));

          // Setup the searchAttr and searchText
          if (!blankSearch) {
            searchAttr = searchAttr.trim().toLowerCase();
            if ("detail".equals(searchAttr) ||
                "module".equals(searchAttr)) {
              searchText = searchText.trim().toLowerCase();
              // When the text contains % anywhere, only its final character is dropped, e.g.
              // "abc%" becomes "abc", which then matches as a plain substring.
              if (!SandboxUIUtil.isStringNullOrEmpty(searchText) &&
                  searchText.toLowerCase().contains("%")) {
                try {
                  searchText =
                      searchText.substring(0, searchText.length() - 1);
                } catch (Exception e) {
                }
              }
            } else {
              blankSearch = true;
            }
          }

          for (SandboxedRepository repo : repos) {
            // Null repositories are skipped. A module search keeps only repositories whose
            // lowercased name contains the text; every other mode keeps all repositories.
            if (repo != null) {
              // Search on module
              if (blankSearch || !"module".equalsIgnoreCase(searchAttr) ||
                  repo.getName().toLowerCase().contains(searchText)) {
                try {
                  // Falls back to the repository's working changes when there is no last-publish
                  // set or it is empty. Unpublished sandboxes always take this path because
                  // repoChangeSet is still null.
                  ChangeSet repoChangeSet = null;
                  if(published){
                    repoChangeSet = sandboxSupport.getRepositoryLastChanges(sandboxObj, repo.getId());
                  }
                  if(repoChangeSet == null || !repoChangeSet.iterator().hasNext()){
                    repoChangeSet = repo.getChanges(sandboxObj);
                  }
                  if (repoChangeSet != null) {
                    Iterator<ObjectDiffs> repoChanges =
                      repoChangeSet.iterator();
                    if (repoChanges != null) {
                      while (repoChanges.hasNext()) {
                        ObjectDiffs diff = repoChanges.next();

                        // If search is on then skip the object, that does not match the text
                        if (diff != null && diff.getObjectName() != null &&
                            (blankSearch || !"detail".equalsIgnoreCase(searchAttr) ||
                             diff.getObjectName().toLowerCase().contains(searchText))) {

                          // Diffs with a null object name are always dropped, and a detail search
                          // also needs the lowercased object name to contain the text. The updater
                          // id is shown as a display name.
                          SandboxChangeInfo info = new SandboxChangeInfo();
                          info.setModule(repo.getName());
                          info.setObjectName(diff.getObjectName());
                          info.setUpdateDate(diff.getUpdateDate());
                          info.setUpdatedBy(SandboxUIUtil.getUserDisplayName(diff.getUpdatedBy()));
                          info.setObjectType(diff.getObjectType());
                          info.setObjectId(diff.getObjectId());
                          info.setSummary(diff.getSummary());
                          info.setUrl(diff.getUrl());
                          sandboxChanges.add(info);
                        }
                      }
                    }
                  }
                } catch (Throwable t) {
                  // A failure in one repository is logged and the loop moves on to the next. Rows
                  // already added from that repository are kept.
                  if (_logger.isSevere()) {
                    _logger.severe(UnifiedSandboxUIController.class.getName(),
                                   "listSandboxChanges",
                                   "Failed for repostiroy " + repo +
                                   "with " +
                                   t.getMessage());
                    _logger.severe(t);
                  }
                }
              }
            }
          }
        }
      }


      if (_logger.isFine()) {
        _logger.fine(UnifiedSandboxUIController.class.getName(),
                     "listSandboxChanges", "Exit");
      }
    }
    return sandboxChanges;
  }

  /**
   * Retrieve the list of conflicts in a sandbox.
   * @param sandboxId
   * @return
   */
  public List<RefreshLogInfo> listSandboxRefreshLog(String sandboxId,
                                                    String searchAttr,
                                                    String searchText) {
    // Entries are sorted into three buckets by conflict type and joined at the end. The result
    // therefore lists conflicts first, then resolvable, then auto-mergeable entries, each in log
    // order.
    List<RefreshLogInfo> conflicts = new ArrayList<RefreshLogInfo>();
    List<RefreshLogInfo> resolvable = new ArrayList<RefreshLogInfo>();
    List<RefreshLogInfo> automergeable = new ArrayList<RefreshLogInfo>();
    if (_logger.isFine()) {
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listSandboxRefreshLog",
                   "Enter sandboxId=" + sandboxId + ", searchAttr=" +
                   searchAttr + ", searchText=" + searchText);
    }
    if (!SandboxUIUtil.isStringNullOrEmpty(sandboxId)) {
      SandboxSupport sandboxSupport = SandboxSupport.getInstance();
      Sandbox sandboxObj = sandboxSupport.getSandbox(sandboxId);
      if (sandboxObj != null) {
        SandboxLog sandboxLog =
          sandboxSupport.getSandboxOperationLog(sandboxObj);
        if (sandboxLog != null) {
          Iterator<SandboxLogRecord> logIterator = sandboxLog.iterator();
          if (logIterator != null) {
            // Valid attributes are status, summary, objectname and objecttype, after trim and
            // lowercase. Any other attribute, or missing text or attribute, disables filtering.
            boolean blankSearch =
              SandboxUIUtil.isStringNullOrEmpty(searchText) || (SandboxUIUtil.isStringNullOrEmpty(searchAttr));

            if (!blankSearch) {
              searchAttr = searchAttr.trim().toLowerCase();
              if ("status".equals(searchAttr) ||
                  "summary".equals(searchAttr) ||
                  "objectname".equals(searchAttr) ||
                  "objecttype".equals(searchAttr)) {
                searchText = searchText.trim().toLowerCase();
              } else {
                blankSearch = true;
              }
            }

            while (logIterator.hasNext()) {
              try {
                SandboxLogRecord record = logIterator.next();
                // Only merge records are shown; null records and other log record kinds are
                // skipped.
                if (record != null &&
                    MergeRecord.class.isAssignableFrom(record.getClass())) {
                  RefreshLogInfo info = new RefreshLogInfo();
                  MergeRecord mergeRecord = (MergeRecord)record;
                  // A stored conflict type wins. Without it, the IS_CONFLICT flag maps true to
                  // RESOLVABLE and false to UNRESOLVABLE, and a missing flag also counts as
                  // UNRESOLVABLE.
                  ArtifactMergeInfo.ConflictType cType = (ArtifactMergeInfo.ConflictType)record.get(MergeRecord.CONFLICT_TYPE.name());
                  if(cType != null){
                    info.setConflictType(cType.shorthand());
                  } else {
                    Object isConflict = mergeRecord.get(MergeRecord.IS_CONFLICT);
                    if (isConflict == null) {
                      info.setConflictType(ArtifactMergeInfo.ConflictType.UNRESOLVABLE.shorthand());
                    } else {
                      info.setConflictType(((Boolean)isConflict) ? ArtifactMergeInfo.ConflictType.RESOLVABLE.shorthand()
                                                              : ArtifactMergeInfo.ConflictType.UNRESOLVABLE.shorthand());
                    }
                  }
                  // The optional fields below are copied only when present, so absent values leave
                  // the RefreshLogInfo defaults in place; objectId is read with a literal key.
                  info.setSummary(record.getSummary());
                  info.setObjectName(mergeRecord.getObjectName());
                  ArtifactDiff.ChangeType chgType = (ArtifactDiff.ChangeType) mergeRecord.get(MergeRecord.CHANGE_TYPE);
                  if(chgType != null){
                    info.setOperation(chgType.shorthand());
                  }
                  info.setObjectType(mergeRecord.getObjectType());
                  if(record.get("objectId") != null){
                    info.setObjectId((String) record.get("objectId"));
                  }
                  if(mergeRecord.get(MergeRecord.ARTIFACT_PATH) != null){
                    info.setFilePath((String) mergeRecord.get(MergeRecord.ARTIFACT_PATH));
                  }
                  if(mergeRecord.get(MergeRecord.SANDBOX_VALUE) != null){
                    info.setSandboxValue((String) mergeRecord.get(MergeRecord.SANDBOX_VALUE));
                  }
                  if(mergeRecord.get(MergeRecord.MAINLINE_VALUE) != null){
                    info.setTipValue((String) mergeRecord.get(MergeRecord.MAINLINE_VALUE));
                  }
                  if (mergeRecord.get(MergeRecord.REPLACEMENT) != null) {
                    info.setReplacement((String) mergeRecord.get(MergeRecord.REPLACEMENT));
                  }

                  boolean match = blankSearch;
                  // The shorthand set above is turned back into a type so that filtering and
                  // bucketing work on the same value.
                  ArtifactMergeInfo.ConflictType type = ArtifactMergeInfo.ConflictType.valueOfShorthand(info.getConflictType());
                  if (!blankSearch) {
                    // Status codes: a matches all, c every type except AUTO_MERGEABLE, u
                    // UNRESOLVABLE or UNPROCESSED, r RESOLVABLE, and any other code matches
                    // nothing. E.g. "c" keeps a RESOLVABLE entry but drops an AUTO_MERGEABLE one.
                    if ("status".equals(searchAttr)) {
                      if ("a".equals(searchText)) {
                        match = Boolean.TRUE;
                      } else if ("c".equals(searchText)) {
                        match = !ArtifactMergeInfo.ConflictType.AUTO_MERGEABLE.equals(type);
                      } else if ("u".equals(searchText)) {
                        match = ArtifactMergeInfo.ConflictType.UNRESOLVABLE.equals(type) ||
                                  ArtifactMergeInfo.ConflictType.UNPROCESSED.equals(type);
                      } else if ("r".equals(searchText)) {
                        match = ArtifactMergeInfo.ConflictType.RESOLVABLE.equals(type);
                      } else {
                        match = Boolean.FALSE;
                      }
                    } else if ("summary".equals(searchAttr)) {
                      // Text searches are case-insensitive substring matches; a null field never
                      // matches.
                      match = info.getSummary() != null && info.getSummary().toLowerCase().contains(searchText);
                    } else if ("objectname".equals(searchAttr)) {
                      match = info.getObjectName() != null && info.getObjectName().toLowerCase().contains(searchText);
                    } else if ("objecttype".equals(searchAttr)) {
                      match = info.getObjectType() != null && info.getObjectType().toLowerCase().contains(searchText);
                    }
                  }

                  // UNRESOLVABLE, UNPROCESSED and any other type value all go to the conflict
                  // bucket.
                  if (match) {
                    if (ArtifactMergeInfo.ConflictType.UNRESOLVABLE.equals(type)) {
                      conflicts.add(info);
                    } else if (ArtifactMergeInfo.ConflictType.UNPROCESSED.equals(type)) {
                      conflicts.add(info);
                    } else if (ArtifactMergeInfo.ConflictType.RESOLVABLE.equals(type)) {
                      resolvable.add(info);
                    } else if (ArtifactMergeInfo.ConflictType.AUTO_MERGEABLE.equals(type)) {
                      automergeable.add(info);
                    } else {
                      conflicts.add(info);
                    }
                  }

                }
              }catch(Exception e) {
                // A failing record is logged and skipped, and iteration carries on with the next
                // record.
                if (_logger.isSevere()) {
                  _logger.severe(UnifiedSandboxUIController.class.getName(),
                                 "listSandboxRefreshLog",
                                 "Exception " + e + " occurred while retrieving sandbox refresh log.");
                  _logger.severe(e);
                }
              }
            }
          }
        }
      }
    }

    // Appending after the loop fixes the final order: the conflict bucket, then resolvable, then
    // auto-mergeable.
    if (!resolvable.isEmpty()) {
      conflicts.addAll(resolvable);
    }

    if (!automergeable.isEmpty()) {
      conflicts.addAll(automergeable);
    }

    if (_logger.isFine()) {
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listSandboxRefreshLog", "Exit");
    }
    return conflicts;
  }

  /**
   * List mainline activities eg. Sandbox creation and Published Sandbox
   * details.
   * Currently Activity type can be one of
   * USER - User has accessed unified sandbox
   * PUBLISH - Sandbox has been published and is accessible to other users.
   * CREATE  - Sandbox has been created.
   * IMPORT  - Sandbox archive has been imported
   *
   *  NOTE : By default the activities are sorted in descending order of date.
   *
   * @param order Sort order - null or ASC, DESC.
   * @return
   */
  public Set<ActivityInfo> listMainlineActivities(String order) {
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listMainlineActivities", "Enter");

    // Only a case-insensitive ASC gives ascending order; null, empty or any other value gives
    // descending.
    boolean descending;
    if (SandboxUIUtil.isStringNullOrEmpty(order))
      descending = true;
    else
      descending = !"ASC".equalsIgnoreCase(order);


    // Records are held in a TreeSet ordered by activity time. The comparator returns 0 only for
    // the same object, so activities with equal or missing times are all kept rather than merged.
    Set<ActivityInfo> records =
      new TreeSet<ActivityInfo>(new Comparator<ActivityInfo>() {
        @Override
        public int compare(ActivityInfo act1, ActivityInfo act2) {
          // Sorting Strategy - latest date on top
          int result = 1;
          if (act1 == act2) {
            result = 0;
          } else if ((act1 == null && act2 != null) ||
                     (act1 != null && act2 == null)) {
            // A null entry sorts before a non-null one in ascending order, and after it once
            // descending flips the sign.
            result = (act1 == null) ? -1 : 1;
          } else {
            Date date1 = act1.getActivityTime();
            Date date2 = act2.getActivityTime();
            if (date1 == date2) {
              // Two null dates, or the same Date instance, compare as 1, so neither record is
              // dropped from the set.
              result = 1;
            } else if ((date1 == null && date2 != null) ||
                       (date1 != null && date2 == null)) {
              result = (date1 == null) ? -1 : 1;
            } else {
              long time1 = date1.getTime();
              long time2 = date2.getTime();

              // Equal times also give 1. A record inserted later therefore goes after an earlier
              // one in ascending order and before it in descending order, e.g. two CREATE records
              // with one timestamp end up in reverse insertion order when descending.
              long diff = time1 - time2;
              if (diff != 0) {
                result = (diff > 0) ? 1 : -1;
              } else
                result = 1;
            }
          }

          // Descending flips the sign of any non-zero result, putting the latest dates first.
          if (descending && result != 0)
            result *= -1;

          return result;
        }

      });

    SandboxSupport sandboxSupport = SandboxSupport.getInstance();
    // Tracks the single most recent activity of the current user across all sandboxes. It is added
    // at the end only if some sandbox set its objId.
    ActivityInfo userActivity = new ActivityInfo();
    String userName =
      ADFContext.getCurrent().getSecurityContext().getUserName();
    String userDisplayName = SandboxUIUtil.getUserDisplayName(userName);
    // Activity ids start at 1 and go up by one per added record; the user activity takes the next
    // id after all the others.
    long actId = 1;
    // Every sandbox id returned for % is visited, each one inside its own try, so a failure skips
    // only that sandbox.
    List<String> sandboxIds = sandboxSupport.listSandboxes("%", false);
    if (sandboxIds != null && !sandboxIds.isEmpty()) {
      for (String id : sandboxIds) {
        try {
          Sandbox sb = getSandbox(sandboxSupport, id);
          if (sb != null) {
            String name = sb.getName();
            String updateBy = getUpdatedBy(sb);
            Date updateDate = getUpdateDate(sb);
            // Update date and user are non-null only for sandboxes in an open state. getUpdatedBy
            // returns a display name, so it is compared with the current user's display name.
            if (updateDate != null && updateBy != null &&
                userDisplayName.equals(updateBy)) {
              // Only a strictly later time replaces the candidate, so on a tie the sandbox visited
              // first keeps it.
              if (userActivity.getActivityTime() == null ||
                  userActivity.getActivityTime().getTime() <
                      updateDate.getTime()) {
                userActivity.setActivityTime(updateDate);
                userActivity.setObjId(id);
                userActivity.setObjName(name);
              }
            }
            // Refresh details count only for open sandboxes, like updates, and are also compared
            // by display name.
            boolean open = SandboxState.Condition.OPEN.eval(sb.getState());
            String refreshBy = open ? SandboxUIUtil.getUserDisplayName(sb.getRefreshedBy()) : null;
            Date refreshDate = open ? sb.getRefreshDate() : null;
            if (refreshDate != null && refreshBy != null &&
                userDisplayName.equals(refreshBy)) {
              if (userActivity.getActivityTime() == null ||
                  userActivity.getActivityTime().getTime() <
                      refreshDate.getTime()) {
                userActivity.setActivityTime(refreshDate);
                userActivity.setObjId(id);
                userActivity.setObjName(name);
              }
            }
            
            // add record for sandbox create
            if(!sb.isArchive()) {
              // Archive sandboxes get no CREATE record, and a CREATE record needs both a creation
              // date and a non-empty creator.
              Date cDate = sb.getCreationDate();
              String sbCreatedBy = sb.getCreatedBy();
              if (cDate != null && !SandboxUIUtil.isStringNullOrEmpty(sbCreatedBy)) {
                ActivityInfo createActivity = new ActivityInfo();
                createActivity.setActivityId(new Long(actId));
                createActivity.setActivityTime(cDate);
                createActivity.setActivityType("CREATE");
                createActivity.setObjId(id);
                createActivity.setObjName(name);
                createActivity.setPerformedBy(sbCreatedBy);
                records.add(createActivity);
                actId++;
                // Creator and publisher are compared with the raw user name, unlike updates and
                // refreshes, which use display names.
                if(userName.equals(sbCreatedBy)) {
                  if (userActivity.getActivityTime() == null ||
                      userActivity.getActivityTime().getTime() < cDate.getTime()) {
                    userActivity.setActivityTime(cDate);
                    userActivity.setObjId(id);
                    userActivity.setObjName(name);
                  }
                }
              }
            }
            //add activity record if sandbox has been published or imported.
            Date pDate = sb.getPublishDate();
            // A PUBLISH or IMPORT record needs a publish date, a publisher and a state that passes
            // the PUBLISHED condition; archives are recorded as IMPORT.
            String sbPublishedBy = sb.getPublishedBy();
            if (pDate != null && !SandboxUIUtil.isStringNullOrEmpty(sbPublishedBy) &&
                SandboxState.Condition.PUBLISHED.eval(sb.getState().toString())) {
              String activityType = "PUBLISH";
              if (sb.isArchive())
                activityType = "IMPORT";
              ActivityInfo publishActivity = new ActivityInfo();
              publishActivity.setActivityId(new Long(actId));
              publishActivity.setActivityTime(pDate);
              publishActivity.setActivityType(activityType);
              publishActivity.setObjId(id);
              publishActivity.setObjName(name);
              publishActivity.setPerformedBy(sbPublishedBy);
              records.add(publishActivity);
              actId++;
              // Only imports count toward the user's own latest activity; publishing a non-archive
              // sandbox does not.
              if (sb.isArchive()) {
                if (userName.equals(sbPublishedBy)) {
                  if (userActivity.getActivityTime() == null ||
                      userActivity.getActivityTime().getTime() < pDate.getTime()) {
                    userActivity.setActivityTime(pDate);
                    userActivity.setObjId(id);
                    userActivity.setObjName(name);
                  }
                }
              }

            }
            
          }
        } catch (Exception ex) {
          // The failing sandbox is logged with its id and skipped. Records already added for it
          // stay in the set.
          if (_logger.isSevere()) {
            _logger.severe(UnifiedSandboxUIController.class.getName(),
                           "listMainlineActivities",
                           "Exception " + ex + " occurred while retrieving activity details of sandbox id = " + id);
            _logger.severe(ex);
          }
        }
      }
    }
    // Added last, so its id is one past the highest record id. Its time is the latest update,
    // refresh, creation or import by the current user.
    if (!SandboxUIUtil.isStringNullOrEmpty(userActivity.getObjId())) {
      userActivity.setActivityId(new Long(actId));
      userActivity.setActivityType("USER");
      userActivity.setPerformedBy(userName);
      records.add(userActivity);
    }
    if (_logger.isFine())
      _logger.fine(UnifiedSandboxUIController.class.getName(),
                   "listMainlineActivities", "Exit");
    return records;
  }

  /**
   * Determine the status of the sandbox for a refresh request.
   *
   * @param sandboxObj - Sandbox Object
   * @return status - Refresh Status
   */
  private static String getStatus(Sandbox sandboxObj) {
    // Icon priority: an operation in progress, then a conflict, then refresh needed on a
    // publishable sandbox, then error or failed states, then the checkmark for ACTIVE or
    // COMMITTED. Any other state returns null, meaning no icon.
    SandboxState state = sandboxObj.getState();
    if (SandboxState.isRefreshing(state) ||
        SandboxState.isPublishing(state) || isBranching(sandboxObj)) {
      return "/resources/images/status_inprogress.png";
    } else {
      // E.g. a COMMITTED sandbox with a conflict gets the alert icon here, while getStatusMessage
      // reports it as published.
      if (sandboxObj.hasConflict()) {
        return "/resources/images/alert_16.png";
      } else if (isRefreshRequired(sandboxObj) && sandboxObj.isPublishable()) {
        return "/resources/images/status_warn.png";
      } else if (isErrored(sandboxObj) ||
                 SandboxState.COMMITTED_NOT_CERTIFIED.equals(state) || SandboxState.INACTIVE.equals(state)) {
        return "/resources/images/status_error.png";
      } else if (SandboxState.ACTIVE.equals(state) || SandboxState.COMMITTED.equals(state)) {
        return "/resources/images/checkmark.png";
      }
    }
    return null;
  }

  /**
   * Determine the status Message of the sandbox for a refresh request.
   *
   * @param sandboxObj - Sandbox Object
   * @return status - Refresh Status message
   */
  private static String getStatusMessage(Sandbox sandboxObj) {
    // Message priority differs from getStatus: each in-progress kind has its own text, and the
    // published states are checked before conflicts. Any state not matched returns null.
    SandboxState state = sandboxObj.getState();
    if (SandboxState.isRefreshing(state)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.refreshing");
    } else if (SandboxState.isPublishing(state)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.publishing");
    } else if (isBranching(sandboxObj)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.branching");
    } else if (SandboxState.COMMITTED.equals(state)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.published");
    } else if (SandboxState.COMMITTED_NOT_CERTIFIED.equals(state)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.publishednotcert");
    } else if (sandboxObj.hasConflict()) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.hasconflict");
    } else if (isRefreshRequired(sandboxObj) && sandboxObj.isPublishable()) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.refreshneeded");
    } else if (SandboxState.INACTIVE.equals(state) || isErrored(sandboxObj)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.failed");
    } else if (SandboxState.ACTIVE.equals(state)) {
      return SandboxUIUtil.getMLSString("unifiedsandbox.generic.uptodate");
    }
    return null;
  }

  /**
   * See if sandbox has an error
   *
   * @param sandboxObj
   * @return
   */
  private static boolean isErrored(Sandbox sandboxObj) {
    // Queries SandboxSupport on each call. getStatus and getStatusMessage may both call it for the
    // same sandbox while one list is being built.
    return SandboxSupport.getInstance().containsRepositoryErrorLogs(sandboxObj);
  }

  /**
   * See if refresh required message should be displayed.
   *
   * @param sandboxObj
   * @return
   */
  private static boolean isRefreshRequired(Sandbox sandboxObj) {
    // A refresh is never reported while the sandbox is published, publishing or refreshing;
    // otherwise either of the two sandbox flags is enough.
    if (!isPublished(sandboxObj) && !isPublishing(sandboxObj) &&
        !isRefreshing(sandboxObj) &&
        (sandboxObj.isRefreshRequired() || sandboxObj.isRefreshNeeded())) {
      return true;
    } else
      return false;
  }

  /**
   * Is the sandbox refreshing
   *
   * @param sandboxObj
   * @return
   */
  private static boolean isRefreshing(Sandbox sandboxObj) {
    // Same test as SandboxState.isRefreshing on the current state, used by isRefreshRequired.
    SandboxState state = sandboxObj.getState();
    if (SandboxState.isRefreshing(state))
      return true;
    else
      return false;
  }

  /**
   * Is the sandbox in the process of being published.
   *
   * @param sandboxObj
   * @return
   */
  private static boolean isPublishing(Sandbox sandboxObj) {
    // Same test as SandboxState.isPublishing on the current state, used by isRefreshRequired.
    SandboxState state = sandboxObj.getState();
    if (SandboxState.isPublishing(state))
      return true;
    else
      return false;
  }

  /**
   * Is sandbox branching from mainline
   *
   * @param sandboxObj
   * @return
   */
  private static boolean isBranching(Sandbox sandboxObj) {
    // Only PENDING_BRANCH counts; getStatus and getStatusMessage treat it as an in-progress state.
    return sandboxObj.getState().equals(SandboxState.PENDING_BRANCH);
  }

  /**
   * Is the sandbox published
   * @param sandboxObj
   * @return
   */
  private static boolean isPublished(Sandbox sandboxObj) {
    // Both committed states count, matching the published test in listSandboxChanges.
    SandboxState state = sandboxObj.getState();

    if (SandboxState.COMMITTED.equals(state) || SandboxState.COMMITTED_NOT_CERTIFIED.equals(state))
      return true;
    else
      return false;
  }

  /**
   * This function gets the update date of the sandbox based on sandbox state.
   * @param sb
   * @return
   */
  private static Date getUpdateDate(Sandbox sb) {
    // Sandboxes that are not open report no update date, which keeps them out of the user's update
    // check in listMainlineActivities.
    if(SandboxState.Condition.OPEN.eval(sb.getState())) {
      return sb.getUpdateDate();
    }
    return null;
  }

  /**
   * This function gets the last updated by on the sandbox based on sandbox state.
   * @param sb
   * @return
   */
  private static String getUpdatedBy(Sandbox sb) {
    // Returns a display name, not a login, so it must be compared with display names; null when
    // the sandbox is not open.
    if(SandboxState.Condition.OPEN.eval(sb.getState())) {
      return SandboxUIUtil.getUserDisplayName(sb.getUpdatedBy());
    }
    return null;
  }

}
