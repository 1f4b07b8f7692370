/*
 * Holds the settings of a scheduled report job: the report shortcut to run, addresses, subject,
 * message, file name, console and archive flags, authorization code, org unit, scope filter and
 * optional task fields. loadServerObjects must run with an open session before the held objects
 * are used, because it swaps each set reference for a session-loaded object. Task targets are kept
 * as serialized bytes and read back by collectTaskTargets. checkHasTaskProperty combines the task
 * fields to decide whether any task setting is present.
 */
package com.quaneria.relax.system.service;

import com.quaneria.base.markers.GtEnumeratedItemList;
import com.quaneria.base.markers.GtPropertyDescriptor;
import com.quaneria.base.string.ae;
import com.quaneria.base.util.aa;
import com.quaneria.common.data.g;
import com.quaneria.common.data.hibernate.o;
import com.quaneria.relax.system.data.ServerMailAddress;
import com.quaneria.relax.system.objects.AuthorizationCode;
import com.quaneria.relax.system.objects.OrgUnitBase;
import com.quaneria.relax.system.objects.UserObjectDef;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Column;

import org.hibernate.Session;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepName
@KeepClassMemberNames
public class ScheduledWorkReport extends IScheduledWorkData.Default implements IScheduledWorkData, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * After loadServerObjects this may hold a copy whose object data was set to null, rather than
     * the loaded object itself.
     */
    private UserObjectDef m_ReportShortcut;
    private String m_WPName;
    private String m_ItemClass;
    private String m_LocaleName;
    private int m_ItemType;
    /**
     * The setter stores the given list reference, so later changes by the caller show up here.
     */
    private ArrayList<ServerMailAddress> m_Addresses;
    private String m_Subject;
    private String m_Message;
    private String m_FileName;
    private boolean m_AppendConsole;
    private boolean m_SaveArchive;
    private AuthorizationCode m_RepAuthCode;
    private OrgUnitBase m_RepOrgUnit;
    private String m_RepDescription;
    /**
     * Holds one of the values 0 to 3 listed in the getter's enumerated item annotation. Nothing in
     * this class checks that range.
     */
    private int m_ScopeFilter;

    private String m_TaskName;
    private Long m_TaskTemplate;
    private Long m_TaskAssigner;
    /**
     * Targets are stored as serialized bytes rather than as a long array. collectTaskTargets turns
     * them back into one.
     */
    private byte[] m_TaskTargets;

    @Override
    public void loadServerObjects(Session s, boolean clone) {
        if (m_ReportShortcut != null) {
            // The stored shortcut serves only for its reference, and the field becomes whatever
            // the lookup returns, null included.
            m_ReportShortcut = (UserObjectDef) UserObjectAccess.INSTANCE.get(s, m_ReportShortcut.getReference_2());
            if (m_ReportShortcut != null) {
                // The copy is asked for only when the lookup returned an object.
                UserObjectDef u = (UserObjectDef) g.cloneContent2(m_ReportShortcut, 0);
                // Only a non-null copy that differs from the loaded object has its object data set
                // to null and replaces the field. Otherwise the loaded object stays.
                if (u != null && u != m_ReportShortcut) {
                    u.setObjData(null);
                    m_ReportShortcut = u;
                }
            }
        }
        // The org unit and authorization code are each replaced by the value returned for their
        // class and stored reference.
        if (m_RepOrgUnit != null) {
            m_RepOrgUnit = (OrgUnitBase) o.a(s, OrgUnitBase.class, m_RepOrgUnit.getReference_2());
        }
        if (m_RepAuthCode != null) {
            m_RepAuthCode = (AuthorizationCode) o.a(s, AuthorizationCode.class, m_RepAuthCode.getReference_2());
        }
    }

    public UserObjectDef getReportShortcut() {
        return m_ReportShortcut;
    }

    public void setReportShortcut(UserObjectDef ReportShortcut) {
        this.m_ReportShortcut = ReportShortcut;
    }

    public String getWPName() {
        return m_WPName;
    }

    public void setWPName(String WPName) {
        this.m_WPName = WPName;
    }

    public String getItemClass() {
        return m_ItemClass;
    }

    public void setItemClass(String ItemClass) {
        this.m_ItemClass = ItemClass;
    }

    public int getItemType() {
        return m_ItemType;
    }

    public void setItemType(int ItemType) {
        this.m_ItemType = ItemType;
    }

    public String getLocaleName() {
        return m_LocaleName;
    }

    public void setLocaleName(String LocaleName) {
        this.m_LocaleName = LocaleName;
    }

    public ArrayList<ServerMailAddress> getAddresses() {
        return m_Addresses;
    }

    public void setAddresses(ArrayList<ServerMailAddress> Addresses) {
        this.m_Addresses = Addresses;
    }

    public String getSubject() {
        return m_Subject;
    }

    public void setSubject(String Subject) {
        this.m_Subject = Subject;
    }

    public String getMessage() {
        return m_Message;
    }

    public void setMessage(String Message) {
        this.m_Message = Message;
    }

    public boolean isAppendConsole() {
        return m_AppendConsole;
    }

    public void setAppendConsole(boolean AppendConsole) {
        this.m_AppendConsole = AppendConsole;
    }

    public String getFileName() {
        return m_FileName;
    }

    public void setFileName(String FileName) {
        this.m_FileName = FileName;
    }

    public boolean isSaveArchive() {
        return m_SaveArchive;
    }

    public void setSaveArchive(boolean SaveArchive) {
        this.m_SaveArchive = SaveArchive;
    }

    public AuthorizationCode getRepAuthCode() {
        return m_RepAuthCode;
    }

    public void setRepAuthCode(AuthorizationCode RepAuthCode) {
        this.m_RepAuthCode = RepAuthCode;
    }

    public OrgUnitBase getRepOrgUnit() {
        return m_RepOrgUnit;
    }

    public void setRepOrgUnit(OrgUnitBase RepOrgUnit) {
        this.m_RepOrgUnit = RepOrgUnit;
    }

    public String getRepDescription() {
        return m_RepDescription;
    }

    public void setRepDescription(String RepDescription) {
        this.m_RepDescription = RepDescription;
    }

    /**
     * The label and item list are read by the annotations. The getter and setter apply no checks
     * of their own.
     */
    @GtPropertyDescriptor(a = "Kapsam Filtresi")
    @GtEnumeratedItemList(a = "Otomatik~0|Bağımsız~1|Firma~2|Dönem~3")
    public int getScopeFilter() {
        return m_ScopeFilter;
    }

    public void setScopeFilter(int val) {
        m_ScopeFilter = val;
    }

    @GtPropertyDescriptor(a = "Görev Açıklaması")
    @Column(length = 200)
    public String getTaskName() {
        return m_TaskName;
    }

    public void setTaskName(String TaskName) {
        this.m_TaskName = TaskName;
    }

    @GtPropertyDescriptor(a = "Görev Şablonu")
    public Long getTaskTemplate() {
        return m_TaskTemplate;
    }

    public void setTaskTemplate(Long TaskTemplate) {
        this.m_TaskTemplate = TaskTemplate;
    }

    @GtPropertyDescriptor(a = "Görevi Başlatan")
    public Long getTaskAssigner() {
        return m_TaskAssigner;
    }

    public void setTaskAssigner(Long TaskAssigner) {
        this.m_TaskAssigner = TaskAssigner;
    }

    @GtPropertyDescriptor(a = "Görev Atanacak Personel")
    public byte[] getTaskTargets() {
        return m_TaskTargets;
    }

    public void setTaskTargets(byte[] TaskTargets) {
        this.m_TaskTargets = TaskTargets;
    }

    /**
     * The cast requires that getDeserializedSafe returns a long array or null for these bytes.
     */
    public long[] collectTaskTargets() {
        return (long[]) aa.getDeserializedSafe(long[].class, m_TaskTargets);
    }

    /**
     * A non-empty task name or a non-empty template reference returns true without reading the
     * targets. For example, a task name of "Check" gives true even when the target bytes are null.
     */
    public boolean checkHasTaskProperty() {
        if (!ae.isEmpty(getTaskName()) || !aa.checkReferenceEmpty(getTaskTemplate())) {
            return true;
        }
        // This step is reached only when the name and template are both empty, and then the result
        // is true only for a non-null array of at least one element.
        long[] targets = collectTaskTargets();
        return targets != null && targets.length > 0;
    }
}
