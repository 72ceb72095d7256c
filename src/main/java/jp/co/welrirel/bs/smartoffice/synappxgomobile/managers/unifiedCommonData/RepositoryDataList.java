package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;

/**
 * This is class information of Cloud Service and its account list
 */
public class RepositoryDataList extends ArrayList<RepositoryData> {
    /**
     * get list which has valid repository token
     *
     * @return repository list
     */
    public RepositoryDataList getInitializedDataList() {
        // Builds a new list of the same elements, so changes to an entry show in both lists but
        // adding or removing does not.
        RepositoryDataList returnList = new RepositoryDataList();
        for ( RepositoryData data : this ) {
            if ( data.isInit() ) {
                returnList.add( data );
            }
        }
        return returnList;
    }

    /**
     * Sets object of RepositoryData at given position as selected
     * and sets all other entries as deselected
     *
     * @param position index of list to select
     * @return true if the position is valid, else false
     */
    public boolean setSelection( int position ) {
        // Entries are cleared only after the bounds check, so an invalid position leaves the
        // current selection as it was.
        if ( position >= 0 && position < size() ) {
            for ( RepositoryData data : this ) {
                data.setSelected( false );
            }
            this.get( position ).setSelected( true );
            return true;
        }
        // index is out of bounds
        return false;
    }

    /**
     * get selected repository
     *
     * @return index of selected repository, -1 if none
     */
    public int getSelection() {
        // Returns the first selected entry; with several selected, the later ones are ignored.
        for ( int i = 0; i < this.size(); i++ ) {
            if ( this.get( i ).getSelected() ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * clear list selection
     */
    public void clearSelection() {
        RepositoryDataList returnList = new RepositoryDataList();
        for ( RepositoryData data : this ) {
            data.setSelected( false );
        }
    }

    /**
     * get repository position from token
     *
     * @param token Repository token
     * @return position of repository
     */
    public int getRepositoryFromToken( String token ) {
        for ( int i = 0; i < this.size(); i++ ) {
            // Throws if any earlier entry's token is null, because getToken is dereferenced
            // directly.
            if ( this.get( i ).getToken().equalsIgnoreCase( token ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get repository token from service
     *
     * @param service Cloud service type
     * @return token of repository
     */
    public String getTokenFromService( CloudServiceType.Service service ) {
        String token = "";
        // Does not stop at the first match, so with duplicate services the last entry's token
        // wins; that token may be null.
        for ( RepositoryData data : this ) {
            if ( data.getService() == service ) {
                token = data.getToken();
            }
        }
        return token;
    }

    /**
     * get service type from repository id
     *
     * @param id Repository id
     * @return cloud Service Type if id not matching then null
     */
    public CloudServiceType.Service getService( String id ) {
        for ( RepositoryData data : this ) {
            if ( data.getId().equalsIgnoreCase( id ) ) {
                return data.getService();
            }
        }
        return null;
    }

    /**
     * get service type from account id
     *
     * @param accountId Repository  account Id
     * @return cloud Service Type if id not matching then null
     */
    public CloudServiceType.Service getServiceByAccountID( String accountId ) {
        // Only active entries are searched, so a match on an inactive account gives null.
        for ( RepositoryData data : getActiveDataList() ) {
            if ( data.getAccountId().equalsIgnoreCase( accountId ) ) {
                return data.getService();
            }
        }
        return null;
    }

    /**
     * get repository token from accountId
     *
     * @param accountId Repository  account Id
     * @return cloud token if account ID not matched then ""
     */
    public String getTokenByAccount( String accountId ) {
        for ( RepositoryData data : getActiveDataList() ) {
            if ( data.getAccountId().equalsIgnoreCase( accountId ) ) {
                return data.getToken();
            }
        }
        return "";
    }

    /**
     * get repositoryIcon from  repository service
     *
     * @param service Repository  Service type
     * @return repository Icon id from Service type
     */
    public int getRepoIconFromService( CloudServiceType.Service service ) {
        for ( RepositoryData data : getActiveDataList() ) {
            // Unlike getRepositoryFromService, equals is called on the entry's service, so an
            // entry with a null service throws here.
            if ( data.getService().equals( service ) ) {
                return data.getIcon();
            }
        }
        // 0 is returned when no active entry matches, so callers must treat 0 as no icon.
        return 0;
    }

    /**
     * get Repository account name
     *
     * @param service Repository service type
     * @return repository account name
     */
    public String getRepoNameFromService( CloudServiceType.Service service ) {
        // Only entries holding a token are searched, while getIdFromService searches every entry.
        for ( RepositoryData data : getInitializedDataList() ) {
            if ( data.getService().equals( service ) ) {
                return data.getName();
            }
        }
        return "";
    }

    /**
     * get Active Repository list
     *
     * @return active repository list
     */
    public RepositoryDataList getActiveDataList() {
        RepositoryDataList list = new RepositoryDataList();
        for ( RepositoryData data : this ) {
            if ( data.isActive() ) {
                list.add( data );
            }
        }
        return list;
    }

    /**
     * get index of  repository list
     *
     * @param service Repository service type
     * @return repository index, -1 if not found
     */
    public int getRepositoryFromService( CloudServiceType.Service service ) {
        for ( int i = 0; i < this.size(); i++ ) {
            if ( this.get( i ).getService() == service ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get repository Account id
     *
     * @param service Repository service type
     * @return account id
     */
    public String getIdFromService( CloudServiceType.Service service ) {
        for ( RepositoryData data : this ) {
            if ( data.getService().equals( service ) ) {
                return data.getId();
            }
        }
        return "";
    }

    /**
     * get repository Data
     *
     * @param service Repository service type
     * @return repository data, null if not found
     */
    public RepositoryData getRepositoryData( CloudServiceType.Service service ) {
        for ( RepositoryData data : this ) {
            if ( data.getService().equals( service ) ) {
                return data;
            }
        }
        return null;
    }
}
