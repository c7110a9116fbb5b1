/*
 * Turns the captured list of contact beans into section items when subscribed. The list is
 * converted by ContactPinyinConverter and sorted in place. It is then emitted once, followed by
 * completion, on whatever thread the subscriber chose.
 */
package com.selreno.hyt.wedate.view.activity;

import com.selreno.hyt.wedate.bean.ContactPhoneBean;
import com.selreno.hyt.wedate.tools.ContactPinyinConverter;
import com.selreno.hyt.wedate.tools.SectionItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

final class ContactListSource<T> implements ObservableOnSubscribe<ArrayList<SectionItem<ContactPhoneBean>>> {
    @Override
    public final void subscribe(@NotNull ObservableEmitter<ArrayList<SectionItem<ContactPhoneBean>>> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        @NotNull ArrayList contactList = ContactPinyinConverter.convert((List) this.contacts);
        Intrinsics.checkExpressionValueIsNotNull(contactList, "contactList");
        // Sorts by the items' own compareTo. The resulting order is the order the rows and their
        // section headers appear in.
        CollectionsKt.sort((List) contactList);
        emitter.onNext(contactList);
        emitter.onComplete();
    }


    ContactListSource(ArrayList contacts) {
        this.contacts = contacts;
    }

    final ArrayList contacts;
}
