/*
 * Checks the visitor walk over the code DOM that CodeDomMarshallTest.formUnit builds. walk records
 * every CodeObject the anonymous DomObjectVisitor receives, in visiting order, and calls setDone
 * once it meets an instance of the stop type. The first test checks that no node is recorded twice
 * and that the nodes come in tree order. The second compares a full walk with one stopped at the
 * first MemberMethod.
 */
package com.daltelin.pdt.core.codedom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Walking a code DOM with CodeDomVisitor / DomObjectVisitor. */
class CodeDomVisitorTest {

    /**
     * Passing Void.class as stopAt never matches, because no CodeObject is a Void, so that walk
     * runs to the end. The node that calls setDone is still recorded, because it is added before
     * the check.
     */
    private static List<CodeObject> walk(CodeObject root, Class<?> stopAt) {
        List<CodeObject> seen = new ArrayList<>();
        root.accept(new DomObjectVisitor() {
            @Override
            public boolean visitCodeObject(CodeObject co) {
                seen.add(co);
                if (stopAt.isInstance(co))
                    setDone(true);
                return true;
            }
        });
        return seen;
    }

    @Test
    void aWalkReachesEveryNodeOnceInTreeOrder() {
        List<CodeObject> seen = walk(CodeDomMarshallTest.formUnit(), Void.class);
        // An identity-backed set counts objects by reference, so nodes that are merely equal are
        // not merged. If the set has the same size as the list, no node was visited twice.
        Set<CodeObject> distinct = Collections.newSetFromMap(new IdentityHashMap<>());
        distinct.addAll(seen);
        assertEquals(seen.size(), distinct.size());
        assertTrue(seen.get(0) instanceof CompileUnit);
        assertTrue(seen.stream().anyMatch(co -> co instanceof ArrayIndexerExpression));
        assertTrue(seen.stream().anyMatch(co -> co instanceof DOMConstructor));
        int method = indexOf(seen, MemberMethod.class);
        // Fields are expected before the first method, and the first assignment after it. indexOf
        // returns -1 when a type is missing, which makes the after-the-method check fail.
        assertTrue(indexOf(seen, AssignStatement.class) > method);
        assertTrue(indexOf(seen, MemberField.class) < method);
    }

    @Test
    void aWalkStopsAtTheNodeThatSetsDone() {
        List<CodeObject> all = walk(CodeDomMarshallTest.formUnit(), Void.class);
        List<CodeObject> stopped = walk(CodeDomMarshallTest.formUnit(), MemberMethod.class);
        assertTrue(stopped.get(stopped.size() - 1) instanceof MemberMethod);
        // If the first MemberMethod sits at index 5 of the full walk, the stopped walk must hold
        // exactly 6 nodes, so nothing after the node that set done was visited.
        assertEquals(indexOf(all, MemberMethod.class) + 1, stopped.size());
    }

    /**
     * Linear scan that returns the index of the first node of the given type, or -1 when there is
     * none.
     */
    private static int indexOf(List<CodeObject> seen, Class<?> type) {
        for (int i = 0; i < seen.size(); i++)
            if (type.isInstance(seen.get(i)))
                return i;
        return -1;
    }
}
